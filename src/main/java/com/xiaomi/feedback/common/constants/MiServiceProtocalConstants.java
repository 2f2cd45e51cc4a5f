package com.xiaomi.feedback.common.constants;

/**
 * Extends FeedbackProtocolConstants so the shared interfaces are reachable through this class.
 */
public class MiServiceProtocalConstants extends FeedbackProtocolConstants {
	/**
	 * Codes specific to MiService.
	 */
	public interface MiServiceResultCode {
	}
}
