package com.alnora.tiananmen.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * 分享时内容动态编辑的回调
 */
public interface ShareContentCustomizeCallback{
	/**
	 * 当分享界面的内容分享到一个具体的平台时，请求这个方法对分享内容参数进行动态的编辑
	 * @param plat 分享到的平台对象
	 * @param paramsToShare 默认的分享参数，可以改变里面的字段，来修改本次的分享内容
	 */
	void onShare(Platform plat, Platform.ShareParams paramsToShare);
}
