package hct.color.module;

import hct.color.module.device.DeviceUtil;

/**
 * @Description: 处理模块控制的类
 */
public class ModuleHolder {

    private hct.color.video.VideoEncoder infoHelper;
    private DeviceUtil deviceUtil;
    private hct.color.module.tool.ToolKit kit;

    /**
     * Each getter creates its helper on the first call and returns that same instance on every
     * later call.
     */
    public DeviceUtil getDeviceUtil() {
        if (this.deviceUtil == null) {
            this.deviceUtil = new DeviceUtil();
        }
        return this.deviceUtil;
    }

    public hct.color.module.tool.ToolKit getKit() {
        if (this.kit == null) {
            this.kit = new hct.color.module.tool.ToolKit();
        }

        return this.kit;
    }

    public hct.color.video.VideoEncoder getInfoHelper() {
        if (this.infoHelper == null) {
            this.infoHelper = new hct.color.video.VideoEncoder();
        }

        return this.infoHelper;
    }
}
