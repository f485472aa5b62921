// Stand-in for ARCore's Config class: an empty configuration tied to a session. It holds no
// settings at all.
package com.google.ar.core;

public class Config {

    public Config(Session session) {
    }
}
