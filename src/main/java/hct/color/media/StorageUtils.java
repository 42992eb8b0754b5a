/*
 * Measures the device's total storage size. Below API 23 getTotalStorageSize calls the hidden
 * StorageManager.getVolumeList and sums each volume's filesystem size. From API 23 it reads the
 * hidden getVolumes list and sums the sizes of readable internal (type 1) and external (type 0)
 * volumes; for internal storage it takes the device size from getTotalBytesForUuid on API 26 and
 * later. formatSize turns byte counts into readable text for the logs, in both 1024 and 1000
 * steps. Failed reflection leaves the result at -1.
 */
package hct.color.media;

import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import androidx.annotation.RequiresApi;

import hct.color.log.Logger;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 系统存储相关工具类
 */
public class StorageUtils {


    /**
     * The unit index rises by one per division in formatSize; TB is the largest.
     */
    private static String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * A null fsUuid selects the default internal storage. A missing service or a failed lookup
     * returns -1, which getTotalStorageSize treats as unknown.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static long getTotalBytesForUuid(Context context, String fsUuid) {
        long total;
        try {
            UUID uuid;
            if (fsUuid == null) {
                uuid = StorageManager.UUID_DEFAULT;
            } else {
                uuid = UUID.fromString(fsUuid);
            }
            StorageStatsManager storageStatsManager = context.getSystemService(StorageStatsManager.class);
            total = storageStatsManager.getTotalBytes(uuid);//用于获取存储设备uuid总内存，*字节byte为单位
        } catch (NoSuchFieldError | NoClassDefFoundError | NullPointerException | IOException e) {
            e.printStackTrace();
            total = -1;
        }
        return total;
    }

    /**
     * 格式化
     *
     * @param byteSize 原始数据大小
     * @param scale    单位换算之间的比例
     */
    public static String formatSize(float byteSize, float scale) {
        // Divides by scale until the value is below it or TB is reached. For example, 1536 with
        // scale 1024 becomes 1.5 with index 1, giving " 1.50 KB " with a space on each side; 2048
        // TB stays "2048.00 TB". The decimal mark follows the default locale.
        float bytes = byteSize;
        int i = 0;
        while (bytes >= scale && i < UNITS.length - 1) {
            bytes /= scale;
            i++;
        }
        return String.format(Locale.getDefault(), " %.2f %s ", bytes, UNITS[i]);
    }

    /**
     * 计算存储设备总(并非可用)内存
     */
    public static long getTotalStorageSize(Context context) {
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        int currentApiVersion = Build.VERSION.SDK_INT;
        // Stays -1 when the reflective calls below throw.
        long total = -1;
        if (currentApiVersion < Build.VERSION_CODES.M) {
            try {
                long totalSize = 0;
                long availableSize = 0;
                //5.0或6.0以下 方法
                Method getVolumeList = StorageManager.class.getDeclaredMethod("getVolumeList");
                StorageVolume[] volumeList = (StorageVolume[]) getVolumeList.invoke(sm);
                if (volumeList != null) {
                    Method getPathFile = null;
                    //遍历存储列表, 统计存储空间
                    for (StorageVolume volume : volumeList) {
                        // getPathFile is looked up on the first volume's class and reused for the
                        // rest.
                        if (getPathFile == null) {
                            getPathFile = volume.getClass().getDeclaredMethod("getPathFile");
                        }
                        File pathFile = (File) getPathFile.invoke(volume);
                        totalSize += pathFile.getTotalSpace();
                        // availableSize only appears in the log; the returned total is totalSize.
                        availableSize += pathFile.getUsableSpace();
                    }
                }
                Logger.logWithTag("UnityStorage", "totalSize= " + totalSize + ", totalSizeFormat= " + formatSize(totalSize, 1024f) + ", availableSize = " + formatSize(availableSize, 1024f));
                total = totalSize;
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        } else {
            try {
                //6.0或以上 方法
                Method getVolumes = StorageManager.class.getDeclaredMethod("getVolumes");
                List<Object> volumes = (List<Object>) getVolumes.invoke(sm);//通用存储设备(内外置)
                long usedTotal = 0;//已用内存
                long availableTotal = 0;
                long systemSize = 0;
                for (Object volume : volumes) {//遍历存储设备
                    // The public field type is read by reflection: 1 is taken as internal storage,
                    // 0 as external, and other values are skipped.
                    Field fieldType = volume.getClass().getField("type");
                    int type = fieldType.getInt(volume);

                    Logger.logWithTag("UnityStorage", "type: " + type);
                    if (type == 1) {//内置存储
                        long size = 0;//总内存
                        // API 26 and later take the device size from StorageStatsManager, and API
                        // 25 uses getPrimaryStorageSize. Otherwise, or when the lookup fails with
                        // -1, size falls back to the mounted filesystem's total.
                        if (currentApiVersion >= Build.VERSION_CODES.O) {
                            Method getFsUuid = volume.getClass().getDeclaredMethod("getFsUuid");
                            String fsUuid = (String) getFsUuid.invoke(volume);
                            size = getTotalBytesForUuid(context, fsUuid);
                        } else if (currentApiVersion >= Build.VERSION_CODES.N_MR1) {
                            Method getPrimaryStorageSize = StorageManager.class.getMethod("getPrimaryStorageSize");
                            size = (long) getPrimaryStorageSize.invoke(sm);
                        }

                        Method isMountedReadableMethod = volume.getClass().getDeclaredMethod("isMountedReadable");
                        Boolean isMountedReadable = (Boolean) isMountedReadableMethod.invoke(volume);//挂载可读
                        if (isMountedReadable) {
                            Method getPathMethod = volume.getClass().getDeclaredMethod("getPath");//获取挂载路径
                            File file = (File) getPathMethod.invoke(volume);
                            // A size of 0 or less covers both the -1 failure value and API levels
                            // where no device size was looked up.
                            if (size <= 0) {
                                size = file.getTotalSpace();
                            }
                            // The system part is the device size minus the filesystem size. For
                            // example, a 128 GB device with a 110 GB filesystem gives 18 GB. Each
                            // internal volume overwrites this value.
                            systemSize = size - file.getTotalSpace();
                            // Used space includes the system part: the device size minus free
                            // space, e.g. 128 GB minus 40 GB free gives 88 GB.
                            usedTotal += size - file.getFreeSpace();
                            availableTotal += size;
                        }
                        Logger.logWithTag("UnityStorage", "type = " + type + ", totalSize = " + size + ", totalSizeFormat= " + formatSize(size, 1024f) + ", used(with system) = " + formatSize(usedTotal, 1024f) + ", free = " + formatSize(size - usedTotal, 1024f));
                    } else if (type == 0) {//外置存储
                        Method isMountedReadableMethod = volume.getClass().getDeclaredMethod("isMountedReadable");
                        Boolean isMountedReadable = (Boolean) isMountedReadableMethod.invoke(volume);//挂载可读
                        if (isMountedReadable) {
                            Method getPathMethod = volume.getClass().getDeclaredMethod("getPath");//获取挂载路径
                            File file = (File) getPathMethod.invoke(volume);
                            // For external volumes, used space is the filesystem total minus free
                            // space, with no system part.
                            usedTotal += file.getTotalSpace() - file.getFreeSpace();
                            availableTotal += file.getTotalSpace();
                        }
                    }
                }
                String totalSize1024 = formatSize(availableTotal, 1024f);
                String useSize1024 = formatSize(usedTotal, 1024f);
                String freeSize1024 = formatSize(availableTotal - usedTotal, 1024f);
                String system1024 = formatSize(systemSize, 1024f);
                Logger.logWithTag("UnityStorage", "总内存 total = " + availableTotal + ", totalFormat= " + totalSize1024 +
                        "\n已用 used(with system) = " + useSize1024 +
                        "可用 available = " + freeSize1024 +
                        "系统大小：" + system1024);

                String totalSize1000 = formatSize(availableTotal, 1000f);
                String useSize1000 = formatSize(usedTotal, 1000f);
                String freeSize1000 = formatSize(availableTotal - usedTotal, 1000f);
                String system1000 = formatSize(systemSize, 1000f);
                Logger.logWithTag("UnityStorage", "总内存 total = " + availableTotal + ", totalFormat= " + totalSize1000 +
                        "\n已用 used(with system) = " + useSize1000 +
                        "可用 available = " + freeSize1000 +
                        "系统大小：" + system1000);
                // The returned value is the summed capacity of all readable internal and external
                // volumes.
                total = availableTotal;
            } catch (SecurityException e) {
                // The message names PACKAGE_USAGE_STATS as the missing permission; total stays -1.
                Logger.logWithTag("UnityStorage", "缺少权限：permission.PACKAGE_USAGE_STATS");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return total;
    }
}
