package com.zalvilor.android.broadcast;

/** The type of HiApplication's messageBroadcast field, which nothing sets or reads. */
public class MessageBroadcast {
}
