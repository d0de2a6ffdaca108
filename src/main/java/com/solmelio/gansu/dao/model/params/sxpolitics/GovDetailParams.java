/*
 * getId reads only the instance's own map, not commonMap, and returns null when "id" was never
 * put.
 */
package com.solmelio.gansu.dao.model.params.sxpolitics;

import com.solmelio.gansu.dao.model.params.subscribe.CommonParams;

public class GovDetailParams extends CommonParams {

    public String getId() {
        return map.get("id");
    }
}
