// Small stand-in for the QuickBlox Android SDK (not the real library): only what this app calls.
package com.quickblox.core.rest;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The stand-in's transport: JSON over HTTP to the chat service at
 * {@code System.getProperty("chat.endpoint", "http://localhost/chat/")}.
 * Calls run one after another on a background thread; callbacks are posted to the main thread.
 * The session (token and signed-in user) is held here for the whole app.
 */
public final class RestClient {

    public static final String TOKEN_HEADER = "QB-Token";

    /** Work done on the background thread. */
    public interface Job<T> {
        T run() throws QBResponseException, JSONException;
    }

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "chat-sdk");
            t.setDaemon(true);
            return t;
        }
    });

    private static String token;
    private static QBUser sessionUser;

    private RestClient() {
    }

    public static synchronized String getToken() {
        return token;
    }

    public static synchronized QBUser getSessionUser() {
        return sessionUser;
    }

    public static synchronized void setSession(String newToken, QBUser user) {
        token = newToken;
        sessionUser = user;
    }

    /** Runs the job in the background and hands its result (or error) to the callback on the main thread. */
    public static <T> void async(final Job<T> job, final QBEntityCallback<T> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                QBResponseException error = null;
                try {
                    result = job.run();
                } catch (QBResponseException e) {
                    error = e;
                } catch (JSONException e) {
                    error = new QBResponseException("Unexpected answer: " + e.getMessage());
                } catch (RuntimeException e) {
                    error = new QBResponseException(String.valueOf(e));
                }
                deliver(callback, result, error);
            }
        });
    }

    private static <T> void deliver(final QBEntityCallback<T> callback, final T result,
                                    final QBResponseException error) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onError(error);
                } else {
                    callback.onSuccess(result, new Bundle());
                }
            }
        });
    }

    /** One HTTP exchange, on the calling (background) thread. Path is relative to the endpoint. */
    public static JSONObject execute(String method, String path, JSONObject body) throws QBResponseException {
        String base = System.getProperty("chat.endpoint", "http://localhost/chat/");
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(base + path).openConnection();
            c.setRequestMethod(method);
            c.setConnectTimeout(10000);
            c.setReadTimeout(20000);
            c.setUseCaches(false);
            c.setRequestProperty("Accept", "application/json");
            String currentToken = getToken();
            if (currentToken != null) {
                c.setRequestProperty(TOKEN_HEADER, currentToken);
            }
            if (body != null) {
                byte[] bytes = body.toString().getBytes("UTF-8");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                c.setFixedLengthStreamingMode(bytes.length);
                OutputStream os = c.getOutputStream();
                try {
                    os.write(bytes);
                } finally {
                    os.close();
                }
            }
            int status = c.getResponseCode();
            InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
            String text = in == null ? "" : readAll(in);
            JSONObject json = text.trim().length() == 0 ? new JSONObject() : new JSONObject(text);
            if (status >= 400) {
                JSONArray errors = json.optJSONArray("errors");
                String message = errors != null && errors.length() > 0 ? errors.join(", ").replace("\"", "")
                        : "HTTP " + status;
                throw new QBResponseException(message, status);
            }
            return json;
        } catch (IOException e) {
            throw new QBResponseException("Connection failed: " + e.getMessage());
        } catch (JSONException e) {
            throw new QBResponseException("Unexpected answer: " + e.getMessage());
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }

    /** A user as the service sends it: {"id","login","full_name"}. */
    public static QBUser toUser(JSONObject json) throws JSONException {
        QBUser user = new QBUser();
        user.setId(json.getInt("id"));
        user.setLogin(json.optString("login", ""));
        user.setFullName(json.optString("full_name", ""));
        return user;
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            return new String(bos.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
