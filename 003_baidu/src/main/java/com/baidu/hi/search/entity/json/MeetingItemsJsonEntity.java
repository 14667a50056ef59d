/*
 * Bean bound by field name from one meeting room hit. title carries the room's name, and imid is
 * kept as a string.
 */
package com.baidu.hi.search.entity.json;

import com.baidu.hi.BaseEntity;

/**
 * Search hit for a meeting room: its id, name, address, phone and the imid of its device (empty
 * when the room has none).
 */
public class MeetingItemsJsonEntity extends BaseEntity {

    private long id;
    private String title;
    private String address;
    private String phone;
    /**
     * Test for null as well as for empty: a hit without this key leaves it null rather than empty.
     */
    private String imid;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getImid() {
        return imid;
    }

    public void setImid(String imid) {
        this.imid = imid;
    }
}
