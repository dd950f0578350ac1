package hc.service;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the service of the launcher app (package com.hc.start, action
 * com.example.dev.aidlproject.MyService) that the app binds through RemoteManager. The launcher
 * is another program; this keeps the listener registered with it and the beep times it is asked
 * for, and beeps nothing.
 */
public class LauncherServiceStub extends IU9Interface.Stub {
    public static final String ACTION = "com.example.dev.aidlproject.MyService";
    public static final String PACKAGE = "com.hc.start";

    public IDeviListener listener;
    public final List<Integer> beepTimes = new ArrayList<Integer>();

    @Override
    public void registRemoteListener(IDeviListener listener) {
        this.listener = listener;
    }

    @Override
    public void unRegistDeviListener(IDeviListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    @Override
    public synchronized void setBeepTime(int time) {
        beepTimes.add(time);
    }
}
