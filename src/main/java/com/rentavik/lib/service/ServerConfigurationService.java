/*
 * Keeps a process-wide set of objects that receive server configuration, added and removed through
 * static methods.
 */
package com.rentavik.lib.service;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps the recipients of the server configuration.
 */
public final class ServerConfigurationService {

    public interface IServerConfigurable {
        void configure(Map serverConfig);

        boolean isConstantRecepient();
    }

    /**
     * Copy-on-write set: adding a recipient twice keeps one entry, and iteration sees a snapshot
     * while others add or remove.
     */
    private static final Set<IServerConfigurable> RECIPIENTS = new CopyOnWriteArraySet<IServerConfigurable>();

    private ServerConfigurationService() {
    }

    public static void addRecipient(IServerConfigurable recipient) {
        RECIPIENTS.add(recipient);
    }

    public static void removeRecipient(IServerConfigurable recipient) {
        RECIPIENTS.remove(recipient);
    }
}
