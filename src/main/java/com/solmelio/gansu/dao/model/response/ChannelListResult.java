/*
 * Channel tree node filled by Gson: an id and two nested lists of the same type, list and
 * children. Either list is null when the JSON lacks it. The setters let a caller move nodes from
 * children into list and clear children.
 */
package com.solmelio.gansu.dao.model.response;

import com.solmelio.gansu.common.base.CommonResponse;

import java.util.List;

/**
 * A channel tree: list and children hold channels of the same type.
 */
public class ChannelListResult extends CommonResponse {

    private String id;
    private List<ChannelListResult> list;
    private List<ChannelListResult> children;

    public String getId() {
        return id;
    }

    public List<ChannelListResult> getList() {
        return list;
    }

    public void setList(List<ChannelListResult> list) {
        this.list = list;
    }

    public List<ChannelListResult> getChildren() {
        return children;
    }

    public void setChildren(List<ChannelListResult> children) {
        this.children = children;
    }
}
