// Stand-in for JxBrowser: a browser that keeps its URL and, for http pages on this machine (127.0.0.1, localhost), fetches the page and fires the start and finish (or fail) load events; it runs no scripts and renders nothing.
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.events.FailLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.LoadListener;
import com.teamdev.jxbrowser.chromium.events.StartLoadingEvent;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

public class Browser {
    private static final String USER_AGENT = "JxBrowser stand-in (Java " + System.getProperty("java.version") + ")";

    private final List<LoadListener> loadListeners = new CopyOnWriteArrayList<>();
    private final List<Runnable> stateListeners = new CopyOnWriteArrayList<>();
    private final ExecutorService loader = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Browser loader");
        thread.setDaemon(true);
        return thread;
    });
    private volatile LoadHandler loadHandler;
    private volatile String url = "";
    private volatile String state = "";
    private volatile boolean disposed;

    /**
     * The type is ignored here; JxBrowser uses it to choose how pages are rendered.
     */
    public Browser(BrowserType type) {
    }

    public void setLoadHandler(LoadHandler loadHandler) {
        this.loadHandler = loadHandler;
    }

    public void addLoadListener(LoadListener listener) {
        loadListeners.add(listener);
    }

    /** For the view: called when the URL or load state changes. */
    public void addStateListener(Runnable listener) {
        stateListeners.add(listener);
    }

    public String getURL() {
        return url;
    }

    public String getState() {
        return state;
    }

    /**
     * Scripts are not run; only the reading of navigator.userAgent is known.
     */
    public JSValue executeJavaScriptAndReturnValue(String script) {
        String expression = script.trim();
        if (expression.endsWith(";")) {
            expression = expression.substring(0, expression.length() - 1).trim();
        }
        if (expression.startsWith("window.")) {
            expression = expression.substring("window.".length());
        }
        if ("navigator.userAgent".equals(expression)) {
            return new JSValue(USER_AGENT);
        }
        LoggerProvider.getBrowserLogger().fine("Script not run by the browser stand-in: " + script);
        // Any other script yields a value whose string is null, where JxBrowser would run it and
        // return its result.
        return new JSValue(null);
    }

    /**
     * Loads the page in the background; the load handler may cancel a navigation first.
     */
    public void loadURL(final String newUrl) {
        if (disposed) {
            return;
        }
        LoadHandler handler = loadHandler;
        if (handler != null && handler.onLoad(new LoadParams(newUrl, LoadParams.LoadType.Typed))) {
            return;
        }
        url = newUrl;
        setState("loading");
        loader.execute(new Runnable() {
            @Override
            public void run() {
                load(newUrl);
            }
        });
    }

    private void load(String pageUrl) {
        for (LoadListener listener : loadListeners) {
            listener.onStartLoadingFrame(new StartLoadingEvent(this, pageUrl, true));
        }
        String error = fetch(pageUrl);
        if (disposed || !pageUrl.equals(url)) {
            return;
        }
        if (error == null) {
            finished(pageUrl);
        } else {
            setState("failed: " + error);
            for (LoadListener listener : loadListeners) {
                listener.onFailLoadingFrame(new FailLoadingEvent(this, pageUrl, true, error));
            }
        }
    }

    private void finished(String pageUrl) {
        setState("loaded");
        for (LoadListener listener : loadListeners) {
            listener.onFinishLoadingFrame(new FinishLoadingEvent(this, pageUrl, true));
        }
    }

    /**
     * Fetches the page; null on success, else what went wrong. Only this machine is contacted.
     */
    private static String fetch(String pageUrl) {
        try {
            URL parsed = new URL(pageUrl);
            if (!"http".equals(parsed.getProtocol())) {
                return "the browser stand-in loads only http pages";
            }
            if (!InetAddress.getByName(parsed.getHost()).isLoopbackAddress()) {
                return "the browser stand-in loads only pages of this machine";
            }
            HttpURLConnection connection = (HttpURLConnection) parsed.openConnection();
            connection.setRequestProperty("User-Agent", USER_AGENT);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            int status = connection.getResponseCode();
            InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (body != null) {
                try (InputStream in = body) {
                    in.readAllBytes();
                }
            }
            return status < 400 ? null : "HTTP " + status;
        } catch (IOException e) {
            LoggerProvider.getBrowserLogger().log(Level.FINE, "Loading " + pageUrl + " failed", e);
            return e.toString();
        }
    }

    private void setState(String newState) {
        state = newState;
        for (Runnable listener : stateListeners) {
            listener.run();
        }
    }

    public void dispose() {
        disposed = true;
        loader.shutdownNow();
        loadListeners.clear();
    }
}
