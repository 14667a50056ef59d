package com.baidu.eap.lib.internal;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.eap.lib.models.Session;
import com.baidu.eap.lib.models.Ticket;

/**
 * Converts a Ticket to and from Bundle extras; both directions carry the same fields.
 */
public class TicketBundles {
    public static Bundle ticketToBundle(Ticket ticket) {
        Bundle args = new Bundle();
        args.putString("username", ticket.username);

        args.putString("password", ticket.password);
        args.putBoolean("success", ticket.success);

        Intent intent = new Intent();
        // A new Intent has no extras, so this merge adds nothing.
        Bundle extras = intent.getExtras();
        if (extras != null)
            args.putAll(extras);
        return args;
    }

    public static Ticket bundleToTicket(Bundle args) {
        Ticket ticket = new Ticket();
        ticket.username = args.getString("username");
        ticket.password = args.getString("password");
        ticket.success = args.getBoolean("success", ticket.success);
        // The ticket always gets a fresh empty Session.
        ticket.newSession = new Session();
        return ticket;
    }
}
