package net.lanverel.bsx.wxapi;

import io.dcloud.share.mm.AbsWXCallbackActivity;

/** 
 * 使用微信分享功能，需要在包名根目录下“wxapi”包下自定义WXEntryActivity，并继承AbsWXCallbackActivity类
 * 用于微信分享回调显示
 */
public class WXEntryActivity extends AbsWXCallbackActivity {
	
}
