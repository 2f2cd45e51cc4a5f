/*
 * Holds a lookup from numeric result codes to text labels; the other nested interfaces declare
 * nothing.
 */
package com.xiaomi.feedback.common.constants;

import java.util.HashMap;

public class FeedbackProtocolConstants {
	public interface ResultCode {
	}

	public interface ResultDescriptions {
		HashMap<Integer, String> descriptions = new HashMap<Integer, String>() {
			{
				// Code 1 maps to Success, the same value FeedbackServerResult.isSuccess tests for.
				put(1, "Success");
				put(0, "Failed");
				put(-1, "Invalid");
				put(5, "");
			}
		};
	}

	public interface ResultFields {
	}
}
