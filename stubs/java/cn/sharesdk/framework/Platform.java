package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's Platform (a sharing target), which this project cannot have:
 * only the types that the project's share callback names.
 */
public class Platform {

	/** Stand-in for ShareSDK's share parameters. */
	public static class ShareParams {
	}
}
