/*
 * Builds the group set_info request, which changes one group property. gid is sent as a parameter,
 * and buildContent writes a set_info element holding a group element with a single attribute
 * chosen by key.
 */
package com.baidu.hi.bean.command;

import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.xml.SafeXmlSerializer;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 更新群信息
 */
public class GroupSetInfoCommand extends GroupCommand {

	private final int key;
	private final String value;

	public GroupSetInfoCommand(long gid, int key, String value) {
		super("set_info", "2.0");
		addParam("gid", Long.toString(gid));
		this.key = key;
		this.value = value;
	}

	public static String getCommandKey() {
		return "group:set_info";
	}

	public static String getNotifyKey() {
		return getCommandKey() + "_notify";
	}

	@Override
	protected String buildContent() {
		XmlSerializer serializer = new SafeXmlSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startTag(null, "set_info");
			serializer.startTag(null, "group");
			// Keys map as follows: 1 bulletin, 2 desc, 3 name, 4 head, 5 inner_group, 6
			// quiet_quit, 7 water_mark. Key 3 with value "Team" writes name="Team" on the group
			// element.
			switch (key)
			{
			case 1:
				serializer.attribute(null, "bulletin", value);
				break;
			case 2:
				serializer.attribute(null, "desc", value);
				break;
			case 3:
				serializer.attribute(null, "name", value);
				break;
			case 4:
				serializer.attribute(null, "head", value);
				break;
			case 5:
				serializer.attribute(null, "inner_group", value);
				break;
			case 6:
				serializer.attribute(null, "quiet_quit", value);
				break;
			case 7:
				serializer.attribute(null, "water_mark", value);
			// Any other key leaves the group element with no attributes.
			default:break;
			}
			serializer.endTag(null, "group");
			serializer.endTag(null, "set_info");
			serializer.endDocument();
		} catch (IOException e) {
			LogUtil.e("GroupSetInfoCommand", e.toString());
		}

		return writer.toString();
	}

	/**
	 * Exposes which property this request sets.
	 */
	public int getKey()
	{
		return key;
	}
}
