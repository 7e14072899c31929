/*
 * Plain tile holder for the group member grid. isDeleteMode is a public flag set on each tile
 * alongside type.
 */
package com.business.model;

/**
 * 群成员 model. type 0 is a member, 1 the add tile, 2 the delete tile.
 */
public class GroupManageContactsModel {
    public String id;
    public String name;
    public int sex;
    public boolean isDeleteMode;
    private int type;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
