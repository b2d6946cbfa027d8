package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A stand-in for the app's backend, which can't be had: a small working server on loopback with
 * the REST API of the app's ApiConfig (and the wallet's) and the IM socket that the app's socket
 * classes speak, over in-memory state seeded from seed.json (stubs/server/resources). Tokens are
 * issued at login and checked on each call, what one call changes the next one sees, uploaded
 * files are kept and served, messages are passed between connected users and kept for offline
 * ones. Nothing is stored on disk: a restart begins again from the seed.
 * <p>
 * Alone: {@code java stubserver.StubServer [httpPort [imPort [licencePort]]]} (default 8080, 8081
 * and 8082, the ports of the settings file; the licence server always refuses); in-process: {@code StubServer.start(0, 0)} binds free ports.
 */
public final class StubServer {

    private final Store store;
    private final HttpServer http;
    private final ExecutorService executor;
    private final ImServer im;
    private final int imPort;

    private StubServer(Store store, HttpServer http, ExecutorService executor, ImServer im, int imPort) {
        this.store = store;
        this.http = http;
        this.executor = executor;
        this.im = im;
        this.imPort = imPort;
    }

    /** Starts both servers on loopback; 0 picks a free port. */
    public static StubServer start(int httpPort, int imPort) throws IOException {
        Store store = Store.load();
        Router router = new Router(store);
        AuthRoutes.register(router);
        UserRoutes.register(router);
        DiscussionRoutes.register(router);
        OrgRoutes.register(router);
        MessageRoutes.register(router);
        BingRoutes.register(router);
        MediaRoutes.register(router);
        AppRoutes.register(router);
        SettingsRoutes.register(router);
        QrcodeRoutes.register(router);
        PeopleRoutes.register(router);
        WalletRoutes.register(router);
        WebRoutes.register(router);
        WebAppRoutes.register(router);
        ShellRoutes.register(router);
        MiscRoutes.register(router);
        DropboxRoutes.register(router);
        VoipRoutes.register(router);

        ImServer im = new ImServer(store);
        int boundIm = im.start(imPort);
        store.im = im;

        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 50);
        ExecutorService executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stub-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", router);
        MailServer.mount(http);
        VpnGateway.mount(http);
        http.start();
        return new StubServer(store, http, executor, im, boundIm);
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int imPort() {
        return imPort;
    }

    /** The base URL the app's settings point at (AppConfig.API_URL), ending with '/'. */
    public String baseUrl() {
        return "http://127.0.0.1:" + httpPort() + "/";
    }

    public String tenantId() {
        return store.tenantId;
    }

    public String domainId() {
        return store.domainId;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        im.stop();
    }

    public static void main(String[] args) throws IOException {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int imPort = args.length > 1 ? Integer.parseInt(args[1]) : 8081;
        int licencePort = args.length > 2 ? Integer.parseInt(args[2]) : 8082;
        StubServer server = start(httpPort, imPort);
        LicenceServer.start(licencePort);
        System.out.println("stub server: REST on " + server.baseUrl() + ", IM socket on 127.0.0.1:" + server.imPort()
                + " (tenant " + server.tenantId() + ", domain " + server.domainId() + ")");
    }
}
