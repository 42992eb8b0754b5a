/*
 * Keeps a persistent set of rewarded purchase tokens as one comma-joined string in the file
 * hctpl.t. load must run first, because it sets the filePath that save writes to. markRewarded
 * appends a token and rewrites the whole file, while isRewarded checks the in-memory string.
 */
package hct.color.billing;

import android.content.Context;
import android.text.TextUtils;

import hct.color.common.util.AppUtil;
import hct.color.log.Logger;

import java.io.File;

public class RewardRecord {

    private String filePath;
    private String rewardedInfo = "";

    private void save(){

        try {
            AppUtil.writeText(rewardedInfo, filePath);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Adds a token only once. With "a" stored, marking "b" gives "a,b", while marking "a" again
     * changes nothing but still saves.
     */
    public void markRewarded(String purchaseToken){

        if(TextUtils.isEmpty(rewardedInfo)){
            rewardedInfo = purchaseToken;
        }
        else{
            if(!rewardedInfo.contains(purchaseToken)){
                rewardedInfo = rewardedInfo + "," + purchaseToken;
            }
        }

        save();
    }

    public void load(Context context){

        // The file sits in the parent of getFilesDir(), which is the app's data directory.
        filePath = context.getFilesDir().getParent() + "/" + "hctpl.t";
        File file = new File(filePath);
        try{
            if(file.exists()){
                rewardedInfo = AppUtil.readText(filePath);
                if(AppUtil.isDebug()){
                    Logger.logError("cur rewarded info: " + rewardedInfo);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean isRewarded(String purchaseToken){

        if(TextUtils.isEmpty(purchaseToken)){
            // 默认已领奖
            return true;
        }

        // Matching is a substring search of the stored string. With nothing loaded, the result is
        // false.
        if(!TextUtils.isEmpty(rewardedInfo)){
            return rewardedInfo.contains(purchaseToken);
        }

        return false;
    }
}
