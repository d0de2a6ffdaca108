package com.solmelio.gansu.dao.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solmelio.gansu.common.base.CommonResponse;
import com.solmelio.gansu.common.http.core.HttpCallback;
import com.solmelio.gansu.common.http.core.HttpRequest;
import com.solmelio.gansu.common.http.progress.ProgressHelper.ProgressBody.ProgressListener;
import com.solmelio.gansu.dao.model.params.main.ChannelInfoParams;
import com.solmelio.gansu.dao.model.params.main.ChannelListParams;
import com.solmelio.gansu.dao.model.params.main.OpenAppParams;
import com.solmelio.gansu.dao.model.params.main.RequestSplashADParam;
import com.solmelio.gansu.dao.model.params.main.VersionUpdateParams;
import com.solmelio.gansu.dao.model.params.subscribe.CommonParams;
import com.solmelio.gansu.dao.model.params.sxpolitics.BoradEditParams;
import com.solmelio.gansu.dao.model.params.sxpolitics.BoradListParams;
import com.solmelio.gansu.dao.model.params.sxpolitics.BoradSerchParams;
import com.solmelio.gansu.dao.model.params.sxpolitics.BoradUpLoadParams;
import com.solmelio.gansu.dao.model.params.sxpolitics.GovDetailParams;
import com.solmelio.gansu.dao.model.params.user.IntegralDetailParams;
import com.solmelio.gansu.dao.model.params.user.IntegralRuleParams;
import com.solmelio.gansu.dao.model.params.user.PersonalIntegralParams;
import com.solmelio.gansu.dao.model.response.ChannelListResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The server answers {"_success":true} unless a test enqueues another answer.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    private final MockWebServer server = new MockWebServer();
    private final List<Integer> failures = new ArrayList<>();
    private final HttpCallback callback = (code, message) -> failures.add(code);
    private final MainDao dao = new MainDao(RuntimeEnvironment.getApplication(), callback);
    private final GovDao govDao = new GovDao(RuntimeEnvironment.getApplication(), callback);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void startServer() throws Exception {
        QueueDispatcher dispatcher = new QueueDispatcher();
        dispatcher.setFailFast(new MockResponse().setBody("{\"_success\":true}"));
        server.setDispatcher(dispatcher);
        server.start();
        HttpRequest.setClient(new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(
                chain.request().newBuilder().url(chain.request().url().newBuilder().scheme("http")
                        .host(server.getHostName()).port(server.getPort()).build()).build())).build());
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
        CommonParams.commonMap.clear();
    }

    private void answer(String body) {
        server.enqueue(new MockResponse().setBody(body));
    }

    private void answer(int code) {
        server.enqueue(new MockResponse().setResponseCode(code));
    }

    private String url(String path) {
        return server.url(path).toString();
    }

    private String take() throws InterruptedException {
        RecordedRequest request = server.takeRequest();
        return (request.getMethod() + " " + request.getPath() + " " + request.getBody().readUtf8()).trim();
    }

    @Test
    public void boardJobsTakeTheirMethodAndPath() throws Exception {
        GovDetailParams detail = new GovDetailParams();
        detail.put("id", "42");
        CommonParams params = new CommonParams();
        CommonResponse[] results = {govDao.getBoradDetail(detail), govDao.getBoradDomain(params),
                govDao.getBoradLeader(params), govDao.getBoradStatistics(params), govDao.getBoradDept(params),
                govDao.getBoardType(params), govDao.getBoradList(new BoradListParams()),
                govDao.searchBorad(new BoradSerchParams()), govDao.addBorad(new BoradEditParams()),
                govDao.editBorad(new BoradEditParams()), govDao.deleteBorad(detail)};
        String[] expected = {"GET getAppMessageBoradContent?id=42", "POST getAppMessageBoradDomain",
                "GET getAppMessageBoradLeaderList", "GET appMessageBoradStatistics",
                "GET getAppMessageBoradDeptList", "GET getAppMessageBoardType", "GET getAppMessageBoradList",
                "POST getAppMessageBoradSearchList", "POST addAppMessageBorad", "POST editAppMessageBorad",
                "POST deleteAppMessageBorad/42 id=42"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i].replaceFirst(" ", " /govapi/api/"), take());
            assertTrue(results[i]._success);
        }
    }

    @Test
    public void uploadSendsFieldsAndFilePart() throws Exception {
        File file = folder.newFile("photo.jpg");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        BoradUpLoadParams params = new BoradUpLoadParams();
        params.put("type", "image");
        params.setFile(file);
        assertTrue(govDao.uploadBoradImage(params)._success);
        RecordedRequest request = server.takeRequest();
        assertEquals("/govapi/api/app/image/upload", request.getPath());
        String body = request.getBody().readString(StandardCharsets.ISO_8859_1);
        assertTrue(body.contains("name=\"type\"\r\nContent-Length: 5\r\n\r\nimage\r\n"));
        assertTrue(body.contains("name=\"file\"; filename=\"photo.jpg\"\r\nContent-Length: 3\r\n\r\n\u0001\u0002\u0003\r\n"));
    }

    @Test
    public void jobsTakeTheirMethodAndPath() throws Exception {
        CommonParams.commonMap.put("siteId", "7");
        OpenAppParams open = new OpenAppParams();
        open.put("page", "2");
        CommonResponse[] results = {dao.getChannelInfo(new ChannelInfoParams()), dao.getAppConfig(),
                dao.subscribe(open), dao.getIntegralDetail(new IntegralDetailParams()),
                dao.getPersonalIntegral(new PersonalIntegralParams()),
                dao.getIntegralRule(new IntegralRuleParams()), dao.openApp(open)};
        String[] expected = {"POST /configapi/api/config/channel/getChannelById siteId=7",
                "POST /configapi/api/config/appTpl/getClienttplData siteId=7",
                "POST /memberapi/api/member/subscribe siteId=7&page=2",
                "POST /integralapi/api/integral/detail/list siteId=7", "POST /integralapi/api/integral/user/query siteId=7",
                "POST /integralapi/api/integral/rule/display siteId=7",
                "GET /operationapi/api/operation/statistics/openApp?siteId=7&page=2"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], take());
            assertTrue(results[i]._success);
        }
        answer("{\"_success\":false}");
        assertFalse(dao.openApp(open)._success);
    }

    @Test
    public void failuresTellTheCallbackAndAreUnsuccessful() throws Exception {
        answer(500);
        answer("not json");
        assertFalse(dao.getIntegralRule(new IntegralRuleParams())._success);
        assertFalse(dao.getIntegralRule(new IntegralRuleParams())._success);
        server.shutdown();
        assertFalse(dao.getIntegralRule(new IntegralRuleParams())._success);
        assertEquals(Arrays.asList(500, 200, -1), failures);
        assertFalse(new MainDao(null, null).getIntegralRule(new IntegralRuleParams())._success);
    }

    @Test
    public void getChannelListFromApiOrDocument() throws Exception {
        ChannelListParams params = new ChannelListParams();
        assertTrue(dao.getChannelList(params)._success);
        assertEquals("POST /configapi/api/config/channel/getChannelList", take());
        params.setJsonPath(url("/json/channels.json"));
        answer("{\"id\":\"1\"}");
        assertTrue(dao.getChannelList(params)._success);
        assertEquals("GET /json/channels.json", take());
        answer("{\"_success\":true}");
        assertFalse(dao.getChannelList(params)._success);
    }

    @Test
    public void getChildChannelListMovesChildrenToList() throws Exception {
        answer("{\"children\":[{\"id\":\"a\"}]}");
        ChannelListResult result = dao.getChildChannelList(new ChannelListParams());
        assertEquals("a", result.getList().get(0).getId());
        assertNull(result.getChildren());
        assertEquals("POST /configapi/api/config/channel/getChildChannelListByCode", take());
    }

    @Test
    public void getSiteInfoFromFreshConnectionOrApi() throws Exception {
        CommonParams.commonMap.put("siteId", "7");
        dao.getAppConfig();
        answer("{\"id\":\"7\"}");
        assertTrue(dao.getSiteInfo(true)._success);
        server.takeRequest();
        RecordedRequest site = server.takeRequest();
        assertEquals("/json/config/site.sitejson", site.getPath());
        // startup drops the pooled connection, so the request opens a new one
        assertEquals(0, site.getSequenceNumber());
        assertFalse(dao.getSiteInfo(true)._success);
        server.takeRequest();
        assertTrue(dao.getSiteInfo(false)._success);
        assertEquals("/configapi/api/config/site/getSiteInfo?siteId=7", server.takeRequest().getPath());
    }

    @Test
    public void versionUpdateAndSplashAdParseTheirDocuments() throws Exception {
        VersionUpdateParams version = new VersionUpdateParams();
        version.setJsonUrl(url("/version.json"));
        RequestSplashADParam splash = new RequestSplashADParam();
        splash.setJsonUrl(url("/splash.json"));
        answer("{\"version\":\"2\"}");
        answer("{\"version\":");
        answer("{}");
        answer(404);
        assertTrue(dao.getVersionUpdate(version)._success);
        assertFalse(dao.getVersionUpdate(version)._success);
        assertTrue(dao.getSplashAd(splash)._success);
        assertFalse(dao.getSplashAd(splash)._success);
        assertEquals("GET /version.json", take());
        take();
        assertEquals("GET /splash.json", take());
    }

    @Test
    public void downloadFileWritesBodyWithProgress() throws Exception {
        List<String> progress = new ArrayList<>();
        ProgressListener listener = (bytesRead, contentLength, done) -> progress.add(bytesRead + "/" + contentLength + done);
        File file = new File(folder.getRoot(), "a.txt");
        answer("hello");
        assertTrue(dao.downloadFile(file.getPath(), url("/files/a.txt/"), listener));
        assertEquals("/files/a.txt", server.takeRequest().getPath());
        assertEquals("hello", new String(Files.readAllBytes(file.toPath())));
        assertEquals("5/5true", progress.get(progress.size() - 1));
        assertTrue(dao.downloadFile(file.getPath(), url("/files/a.txt"), listener));
        assertEquals("100/100true", progress.get(progress.size() - 1));
        assertEquals(1, server.getRequestCount());
        File missing = new File(folder.getRoot(), "b.txt");
        answer(404);
        assertFalse(dao.downloadFile(missing.getPath(), url("/files/b.txt"), null));
        assertFalse(missing.exists());
        assertFalse(dao.downloadFile(null, url("/files/b.txt"), null));
    }

    @Test
    public void downloadFilesStopsAtFirstFailure() throws Exception {
        String dir = folder.getRoot().getPath();
        answer("one");
        answer("two");
        assertTrue(dao.downloadFiles(dir, Arrays.asList(url("/f/1.txt"), url("/f/2.txt")), null));
        assertEquals("two", new String(Files.readAllBytes(new File(dir, "2.txt").toPath())));
        answer("three");
        answer(500);
        assertFalse(dao.downloadFiles(dir, Arrays.asList(url("/f/3.txt"),
                url("/f/4.txt"), url("/f/5.txt")), null));
        assertTrue(new File(dir, "3.txt").exists());
        assertFalse(new File(dir, "4.txt").exists());
        assertEquals(4, server.getRequestCount());
        assertFalse(dao.downloadFiles(dir, new ArrayList<>(), null));
    }
}
