package hc.service;

import hc.service.IDeviListener;

/** Service of the launcher app (package com.hc.start) that the app binds in U9 mode. */
interface IU9Interface {
    void registRemoteListener(IDeviListener listener);
    void unRegistDeviListener(IDeviListener listener);
    void setBeepTime(int time);
}
