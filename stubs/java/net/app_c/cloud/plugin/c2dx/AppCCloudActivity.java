// Stand-in for the ad service plugin's activity: it adds nothing to the engine's activity.
package net.app_c.cloud.plugin.c2dx;

import org.cocos2dx.lib.Cocos2dxActivity;

public abstract class AppCCloudActivity extends Cocos2dxActivity {
}
