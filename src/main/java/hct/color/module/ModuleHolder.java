/*
 * Lazily creates and caches one DeviceUtil, one ToolKit and one VideoEncoder per holder. Repeated
 * getter calls on the same holder then return the same instance. The VideoEncoder is what
 * getInfoHelper hands out.
 */
package hct.color.module;

import hct.color.module.device.DeviceUtil;
import hct.color.module.tool.ToolKit;
import hct.color.video.VideoEncoder;

/**
 * @Description: 处理模块控制的类
 */
public class ModuleHolder {

    private VideoEncoder videoEncoder;
    private DeviceUtil deviceUtil;
    private ToolKit toolKit;

    public DeviceUtil getDeviceUtil() {
        if (this.deviceUtil == null) {
            this.deviceUtil = new DeviceUtil();
        }
        return this.deviceUtil;
    }

    public ToolKit getKit() {
        if (this.toolKit == null) {
            this.toolKit = new ToolKit();
        }

        return this.toolKit;
    }

    public VideoEncoder getInfoHelper() {
        if (this.videoEncoder == null) {
            this.videoEncoder = new VideoEncoder();
        }

        return this.videoEncoder;
    }
}
