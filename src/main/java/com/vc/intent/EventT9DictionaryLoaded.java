package com.vc.intent;

/**
 * The T9 dictionary was loaded.
 */
public class EventT9DictionaryLoaded {
}
