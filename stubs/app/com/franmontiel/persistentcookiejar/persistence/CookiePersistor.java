/*
 * Stand-in for the PersistentCookieJar library's cookie storage type, which the package
 * registries reachable here do not serve; PersistentCookieJar takes one.
 */
package com.franmontiel.persistentcookiejar.persistence;

import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

/**
 * Where the jar keeps its cookies across restarts.
 */
public interface CookiePersistor {

    /**
     * The stored cookies that have not expired.
     */
    List<Cookie> loadAll();

    void saveAll(Collection<Cookie> cookies);

    void removeAll(Collection<Cookie> cookies);
}
