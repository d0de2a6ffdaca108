/*
 * Wraps the message-board endpoints as blocking calls. Each method builds a fresh HttpRequest on a
 * fixed absolute endpoint with BaseDao's httpCallback, sends the params object's map, and returns
 * the reply deserialized into the given response class. Nothing is kept between calls apart from
 * that callback, so the methods can be called in any order. Most reads use GET, while writes, the
 * domain lookup and search use POST. The upload adds a file part, and delete carries its id in the
 * URL path.
 */
package com.solmelio.gansu.dao.api;

import android.content.Context;

import com.solmelio.gansu.common.base.CommonResponse;
import com.solmelio.gansu.common.http.core.HttpCallback;
import com.solmelio.gansu.common.http.core.HttpRequest;
import com.solmelio.gansu.common.http.core.model.HttpMethod;
import com.solmelio.gansu.common.http.core.model.RequestParam;
import com.solmelio.gansu.common.http.dao.BaseDao;
import com.solmelio.gansu.dao.model.params.subscribe.CommonParams;
import com.solmelio.gansu.dao.model.params.sxpolitics.BoradEditParams;
import com.solmelio.gansu.dao.model.params.sxpolitics.BoradListParams;
import com.solmelio.gansu.dao.model.params.sxpolitics.BoradSerchParams;
import com.solmelio.gansu.dao.model.params.sxpolitics.BoradUpLoadParams;
import com.solmelio.gansu.dao.model.params.sxpolitics.GovDetailParams;
import com.solmelio.gansu.dao.model.response.sxpolitics.BoardDomainResponse;
import com.solmelio.gansu.dao.model.response.sxpolitics.BoardTypeResponse;
import com.solmelio.gansu.dao.model.response.sxpolitics.BoradDeptResponse;
import com.solmelio.gansu.dao.model.response.sxpolitics.BoradLeaderResponse;
import com.solmelio.gansu.dao.model.response.sxpolitics.BoradListResponse;
import com.solmelio.gansu.dao.model.response.sxpolitics.BoradSerchResponse;
import com.solmelio.gansu.dao.model.response.sxpolitics.BoradStatisticsResponse;
import com.solmelio.gansu.dao.model.response.sxpolitics.BoradUpLoadResponse;
import com.solmelio.gansu.dao.model.response.sxpolitics.GovDetailResponse;

/**
 * Declares no fields of its own; the constructor's callback is handed to BaseDao through super,
 * and every request below passes httpCallback from there.
 */
public class GovDao extends BaseDao {
    public GovDao(Context context, HttpCallback httpCallback) {
        super(context, httpCallback);
    }


    /**
     * The file from params is wrapped by createParam under the name "file" and sent with
     * HttpMethod.POSTFILE, next to the ordinary params map.
     */
    public BoradUpLoadResponse uploadBoradImage(BoradUpLoadParams params){
        HttpRequest httpRequest = new HttpRequest("https://portal.example/govapi/api/app/image/upload", httpCallback);
        RequestParam fileParam = httpRequest.createParam("file", params.getFile());
        return httpRequest.request(BoradUpLoadResponse.class, HttpMethod.POSTFILE, params.getMap(),fileParam);
    }

    /**
     * Detail is fetched by GET with the GovDetailParams map, the same params type that deleteBorad
     * uses for its id.
     */
    public GovDetailResponse getBoradDetail(GovDetailParams params) {
        HttpRequest httpRequest = new HttpRequest("https://portal.example/govapi/api/getAppMessageBoradContent", httpCallback);
        return httpRequest.request(GovDetailResponse.class, HttpMethod.GET, params.getMap());
    }

    /**
     * The domain list is fetched with POST, unlike the leader, statistics, department and type
     * lookups below, which use GET.
     */
    public BoardDomainResponse getBoradDomain(CommonParams params){
        HttpRequest httpRequest = new HttpRequest("https://portal.example/govapi/api/getAppMessageBoradDomain", httpCallback);
        return httpRequest.request(BoardDomainResponse.class, HttpMethod.POST, params.getMap());
    }

    public BoradLeaderResponse getBoradLeader(CommonParams params){
        HttpRequest httpRequest = new HttpRequest("https://portal.example/govapi/api/getAppMessageBoradLeaderList", httpCallback);
        return httpRequest.request(BoradLeaderResponse.class, HttpMethod.GET, params.getMap());
    }

    public BoradStatisticsResponse getBoradStatistics(CommonParams params){
        HttpRequest httpRequest = new HttpRequest("https://portal.example/govapi/api/appMessageBoradStatistics", httpCallback);
        return httpRequest.request(BoradStatisticsResponse.class, HttpMethod.GET, params.getMap());
    }

    public BoradDeptResponse getBoradDept(CommonParams params){
        HttpRequest httpRequest = new HttpRequest("https://portal.example/govapi/api/getAppMessageBoradDeptList", httpCallback);
        return httpRequest.request(BoradDeptResponse.class, HttpMethod.GET, params.getMap());
    }

    public BoardTypeResponse getBoardType(CommonParams params){
        HttpRequest httpRequest = new HttpRequest("https://portal.example/govapi/api/getAppMessageBoardType", httpCallback);
        return httpRequest.request(BoardTypeResponse.class, HttpMethod.GET, params.getMap());
    }

    /**
     * editBorad and addBorad take the same BoradEditParams and differ only in endpoint, so one
     * params object shape serves both create and edit.
     */
    public CommonResponse editBorad(BoradEditParams params){
        HttpRequest httpRequest = new HttpRequest("https://portal.example/govapi/api/editAppMessageBorad", httpCallback);
        return httpRequest.request(CommonResponse.class, HttpMethod.POST, params.getMap());
    }

    /**
     * Listing uses GET, while searchBorad posts its BoradSerchParams and returns a different
     * response type.
     */
    public BoradListResponse getBoradList(BoradListParams params) {
        HttpRequest httpRequest = new HttpRequest("https://portal.example/govapi/api/getAppMessageBoradList", httpCallback);
        return httpRequest.request(BoradListResponse.class, HttpMethod.GET, params.getMap());
    }

    public BoradSerchResponse searchBorad(BoradSerchParams params) {
        HttpRequest httpRequest = new HttpRequest("https://portal.example/govapi/api/getAppMessageBoradSearchList", httpCallback);
        return httpRequest.request(BoradSerchResponse.class, HttpMethod.POST, params.getMap());
    }

    public CommonResponse addBorad(BoradEditParams params) {
        HttpRequest httpRequest = new HttpRequest("https://portal.example/govapi/api/addAppMessageBorad", httpCallback);
        return httpRequest.request(CommonResponse.class, HttpMethod.POST, params.getMap());
    }

    /**
     * The id is appended to the delete URL as its last path segment; the params map is posted too.
     */
    public CommonResponse deleteBorad(GovDetailParams params) {
        StringBuilder sb = new StringBuilder("https://portal.example/govapi/api/deleteAppMessageBorad/");
        sb.append(params.getId());
        // The HttpRequest is created only after the id is appended, because the request takes its
        // URL at construction.
        HttpRequest httpRequest = new HttpRequest(sb.toString(), httpCallback);
        return httpRequest.request(CommonResponse.class, HttpMethod.POST, params.getMap());
    }
}
