package com.quanevo.bfg.placeholder.notifications;

import com.quanevo.bfg.placeholder.billing.ActivityObserver;

public class NotificationsScheduler extends ActivityObserver {
}
