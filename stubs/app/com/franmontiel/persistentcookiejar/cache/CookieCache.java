/*
 * Stand-in for the PersistentCookieJar library's in-memory cookie store type, which the package
 * registries reachable here do not serve; PersistentCookieJar takes one.
 */
package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;

import okhttp3.Cookie;

/**
 * The cookies the jar holds in memory. A cookie added with the same name, domain and path as a
 * held one replaces it; the iterator supports remove().
 */
public interface CookieCache extends Iterable<Cookie> {

    void addAll(Collection<Cookie> cookies);
}
