/*
 * Gathers start-up, configuration and account calls. Version and splash data are fetched as raw
 * text and parsed by ResponseParser. Site and channel configuration is read either from a service
 * path or from a static JSON file. Files are downloaded to local paths, and member, points and
 * open-app statistics requests are made. Each method makes its own HttpRequest with BaseDao's
 * httpCallback and no state is shared, except that downloadFiles calls downloadFile once per URL.
 * Static JSON replies carry no server status, so _success is set from whether the parsed id is
 * non-empty.
 */
package com.solmelio.gansu.dao.api;

import android.content.Context;
import android.text.TextUtils;

import com.solmelio.gansu.common.base.CommonResponse;
import com.solmelio.gansu.common.http.core.HttpCallback;
import com.solmelio.gansu.common.http.core.HttpRequest;
import com.solmelio.gansu.common.http.core.model.HttpMethod;
import com.solmelio.gansu.common.http.core.model.RequestParam;
import com.solmelio.gansu.common.http.dao.BaseDao;
import com.solmelio.gansu.common.http.progress.ProgressHelper.ProgressBody.ProgressListener;
import com.solmelio.gansu.common.utils.LogUtils;
import com.solmelio.gansu.dao.helper.StartupHelper;
import com.solmelio.gansu.dao.model.params.main.ChannelInfoParams;
import com.solmelio.gansu.dao.model.params.main.ChannelListParams;
import com.solmelio.gansu.dao.model.params.main.OpenAppParams;
import com.solmelio.gansu.dao.model.params.main.RequestSplashADParam;
import com.solmelio.gansu.dao.model.params.main.VersionUpdateParams;
import com.solmelio.gansu.dao.model.params.subscribe.CommonParams;
import com.solmelio.gansu.dao.model.params.user.IntegralDetailParams;
import com.solmelio.gansu.dao.model.params.user.IntegralRuleParams;
import com.solmelio.gansu.dao.model.params.user.PersonalIntegralParams;
import com.solmelio.gansu.dao.model.response.ChannelListResult;
import com.solmelio.gansu.dao.model.response.config.AppConfigBean;
import com.solmelio.gansu.dao.model.response.main.ChannelInfoResponse;
import com.solmelio.gansu.dao.model.response.main.RequestSiteInfoResult;
import com.solmelio.gansu.dao.model.response.main.SplashADResult;
import com.solmelio.gansu.dao.model.response.main.VersionUpdateResult;
import com.solmelio.gansu.dao.model.response.user.IntegralDetailBaseResponse;
import com.solmelio.gansu.dao.model.response.user.IntegralRuleResponse;
import com.solmelio.gansu.dao.model.response.user.PersonalIntegralResponse;
import com.solmelio.gansu.dao.utils.ResponseParser;

import java.io.File;
import java.util.List;

public class MainDao extends BaseDao {

    public MainDao(Context context, HttpCallback httpCallback) {
        super(context, httpCallback);
    }

    public VersionUpdateResult getVersionUpdate(VersionUpdateParams params) {

        // The URL comes from the params and is requested as plain text with an empty extra path;
        // ResponseParser then builds the result from the string instead of typed deserialization.
        HttpRequest httpRequest = new HttpRequest(params.getJsonUrl(), httpCallback);
        String json = httpRequest.requestString("", HttpMethod.GET);
       return ResponseParser.parseVersionUpdate(json);
    }

    public ChannelListResult getChannelList(ChannelListParams params) {
        // An empty json path selects the service call with the params map. Otherwise the list is
        // read by GET from that path, and success is derived from the id: a parsed id of "" gives
        // _success false, while "12" gives true.
        if (TextUtils.isEmpty(params.getJsonPath())) {
            HttpRequest httpRequest = new HttpRequest("configapi/api/config/channel/getChannelList", httpCallback);
            return httpRequest.request(ChannelListResult.class, HttpMethod.POST, params.getMap());
        } else {
            HttpRequest httpRequest = new HttpRequest(params.getJsonPath(), httpCallback);
            // Casting null to RequestParam[] selects the varargs overload and sends no parameters.
            ChannelListResult channelListResult = httpRequest.request(ChannelListResult.class, HttpMethod.GET, (RequestParam[]) null);
            channelListResult.set_success(!TextUtils.isEmpty(channelListResult.getId()));
            return channelListResult;
        }
    }

    public AppConfigBean getAppConfig() {
        HttpRequest httpRequest = new HttpRequest("configapi/api/config/appTpl/getClienttplData", httpCallback);
        // Takes no input; a fresh CommonParams supplies the request map.
        return httpRequest.request(AppConfigBean.class, HttpMethod.POST, new CommonParams().getMap());
    }

    public SplashADResult getSplashAd(RequestSplashADParam params) {
        // Follows the same pattern as the version check: raw text from the params' URL, parsed by
        // ResponseParser.
        HttpRequest httpRequest = new HttpRequest(params.getJsonUrl(), httpCallback);
        String json = httpRequest.requestString("", HttpMethod.GET);
        return ResponseParser.parseSplashAd(json);
    }

    /**
     * Returns true when savePath already exists or when execute reports 0. Null arguments, any
     * other code and any exception give false, and the exception is only logged.
     */
    public boolean downloadFile(String savePath, String downUrl, ProgressListener progressCallBackListener) {

        boolean result = false;
        try {
            if (null == savePath || null == downUrl) {
                return false;
            }

            // An existing file counts as already downloaded
            File file = new File(savePath);
            if (file.exists()) {
                if (null != progressCallBackListener) {
                    // The listener still receives 100 of 100 with the finished flag, so a caller
                    // waiting for completion sees it even though nothing is downloaded.
                    progressCallBackListener.onProgress(100, 100, true);
                }
                return true;
            }

            // Only one trailing slash is removed: "x/a.png/" becomes "x/a.png", but "x/a.png//"
            // keeps one.
            if (downUrl.endsWith("/")) {
                downUrl = downUrl.substring(0, downUrl.length() - 1);
            }


            HttpRequest http = new HttpRequest(downUrl, httpCallback);
            // The target File and the listener travel as named params of the DOWNLOAD request; the
            // listener may be null here.
            RequestParam fileParam = http.createParam("file", file);
            RequestParam progressParam = http.createParam("callback", progressCallBackListener);
            result = http.execute("", HttpMethod.DOWNLOAD,
                    fileParam, progressParam) == 0;
        } catch (Exception e) {
            LogUtils.error("MainDao " + e.getMessage());
        }
        return result;
    }

    public boolean downloadFiles(String dirPrefix, List<String> filePathUrls,
                                 ProgressListener progressCallBackListener) {
        boolean result = false;
        if (null != filePathUrls && !filePathUrls.isEmpty()) {
            for (String item : filePathUrls) {
                // The name keeps its leading slash: for "x/y/a.png" the index is at the last '/',
                // fileName is "/a.png", and the save path is dirPrefix + "/a.png". Each item needs
                // a slash, since substring(-1) would throw and nothing here catches it.
                int index = item.lastIndexOf("/");
                String fileName = item.substring(index);
                result = downloadFile(dirPrefix + fileName, item, progressCallBackListener);
                // Stops at the first failed download and returns false without trying later URLs;
                // files already present count as success. A null or empty list also returns false.
                if (!result) {
                    break;
                }
            }
        }
        return result;
    }

    public ChannelInfoResponse getChannelInfo(ChannelInfoParams params) {
        HttpRequest httpRequest = new HttpRequest("configapi/api/config/channel/getChannelById", httpCallback);
        return httpRequest.request(ChannelInfoResponse.class, HttpMethod.POST, params.getMap());
    }

    public ChannelListResult getChildChannelList(ChannelListParams infoParams) {
        if (TextUtils.isEmpty(infoParams.getJsonPath())) {
            HttpRequest httpRequest = new HttpRequest("configapi/api/config/channel/getChildChannelListByCode", httpCallback);
            ChannelListResult response = httpRequest.request(ChannelListResult.class, HttpMethod.POST, infoParams.getMap());
            // The service returns child channels in children. Moving them into list and clearing
            // children lets callers read the same list field that getChannelList fills.
            if (response.getChildren() != null) {
                response.setList(response.getChildren());
                response.setChildren(null);
            }
            return response;
        } else {
            HttpRequest httpRequest = new HttpRequest(infoParams.getJsonPath(), httpCallback);
            ChannelListResult channelListResult = httpRequest.request(ChannelListResult.class, HttpMethod.GET, (RequestParam[]) null);
            channelListResult.set_success(!TextUtils.isEmpty(channelListResult.getId()));
            return channelListResult;
        }
    }

    public RequestSiteInfoResult getSiteInfo(boolean isJson) {
        if (isJson) {
            // StartupHelper.prepare() runs before the static site JSON is requested, and only on
            // this path.
            StartupHelper.prepare();
            HttpRequest httpRequest = new HttpRequest("https://portal.example/json/config/site.sitejson", httpCallback);
            RequestSiteInfoResult siteInfoResult = httpRequest.request(RequestSiteInfoResult.class, HttpMethod.GET, (RequestParam[]) null);
            // Sets the field directly rather than through set_success; an empty id marks the
            // result as failed.
            siteInfoResult._success = !TextUtils.isEmpty(siteInfoResult.getId());
            return siteInfoResult;
        } else {
            HttpRequest httpRequest = new HttpRequest("configapi/api/config/site/getSiteInfo", httpCallback);
            // The service variant uses GET with a fresh CommonParams map.
            return httpRequest.request(RequestSiteInfoResult.class, HttpMethod.GET, new CommonParams().getMap());
        }


    }


    public CommonResponse subscribe(CommonParams params) {
        HttpRequest httpRequest = new HttpRequest("memberapi/api/member/subscribe", httpCallback);
        return httpRequest.request(CommonResponse.class, HttpMethod.POST, params.getMap());
    }

    public IntegralDetailBaseResponse getIntegralDetail(IntegralDetailParams params) {
        HttpRequest httpRequest = new HttpRequest("integralapi/api/integral/detail/list", httpCallback);
        return httpRequest.request(IntegralDetailBaseResponse.class, HttpMethod.POST, params.getMap());
    }

    public PersonalIntegralResponse getPersonalIntegral(PersonalIntegralParams params) {
        HttpRequest httpRequest = new HttpRequest("integralapi/api/integral/user/query", httpCallback);
        return httpRequest.request(PersonalIntegralResponse.class, HttpMethod.POST, params.getMap());
    }

    public IntegralRuleResponse getIntegralRule(IntegralRuleParams params) {
        HttpRequest httpRequest = new HttpRequest("integralapi/api/integral/rule/display", httpCallback);
        return httpRequest.request(IntegralRuleResponse.class, HttpMethod.POST, params.getMap());
    }

    public CommonResponse openApp(OpenAppParams params) {
        HttpRequest httpRequest = new HttpRequest("operationapi/api/operation/statistics/openApp", httpCallback);
        // Open-app statistics go by GET, while the member and points calls above use POST.
        return httpRequest.request(CommonResponse.class, HttpMethod.GET, params.getMap());
    }
}
