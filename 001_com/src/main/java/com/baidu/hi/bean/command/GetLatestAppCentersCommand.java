/*
 * Builds the appcenter get_latest_appcenters request, version 1.0, which sends the requested count
 * as its only parameter and has no body.
 */
package com.baidu.hi.bean.command;

/**
 * GetLatestAppCentersCommand.
 */
public class GetLatestAppCentersCommand extends BaseCommand {

    private final int count;

    /**
     * GetLatestAppCentersCommand.
     * @param count count
     */
    public GetLatestAppCentersCommand(int count) {
        super("appcenter", "get_latest_appcenters", "1.0");
        this.count = count;

        // The count is sent as a decimal string, so 5 becomes "5".
        addParam("count", String.valueOf(this.count));
    }

    public static String getCommandKey() {
        return "appcenter:get_latest_appcenters";
    }

    @Override
    protected String buildContent() {
        return null;
    }
}
