package com.ralsadex.framework.storage;

/** Registry of a storage helper's directories. */
public class DirManager {
}
