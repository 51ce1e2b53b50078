package com.ixdetec.bqmmsdk.sdk;

import com.ixdetec.bqmmsdk.bean.Emoji;

import java.util.List;

/**
 * Splits a message text into String and Emoji parts, given the emojis it may contain.
 */
public interface IMessageParser {

	List<Object> parse(String message, List<Emoji> emojis);
}
