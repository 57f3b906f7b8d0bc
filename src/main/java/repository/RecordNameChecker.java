/*
 * Checks whether a recording name is already used in either the processing directory or the
 * favorites directory. For a free name it returns the processing-directory path; for a taken name
 * it shows a toast and returns null.
 */
package repository;

import rxpermissions.RxPermissions;

import android.content.Context;

import com.mivivel.voice.R;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.utils.ToastUtils;

import java.io.File;
import java.net.UnknownHostException;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import com.blankj.utilcode.util.StringUtils;

public class RecordNameChecker {


    boolean recordNameExists = false;

    RxPermissions view;
    RxErrorHandler errorHandler;

    public RecordNameChecker(Context context, RxPermissions view) {
        //设置异常监听
        errorHandler = RxErrorHandler
                .builder()
                .with(context)
                .responseErrorListener((context1, t) -> {
                    if (t instanceof UnknownHostException) {
                    }
                }).build();

        this.view = view;
    }

    public String resolveFilePath(String fileName){
        // The process directory is joined to the name directly, while the favorite path inserts a
        // slash; for the name take1 this gives processDir + take1 + extension.
        String fileSystemPath = AudioFileManager.getProcessDir() + fileName + AudioFileManager.getDefAudioExtension();
        String favoritePath = AudioFileManager.getFavoriteFilePath() + "/" + fileName + AudioFileManager.getDefAudioExtension();
        File processFile = new File(fileSystemPath);
        File favoriteFile = new File(favoritePath);

        // A match in either location counts as taken.
        if (processFile.exists() || favoriteFile.exists()) {
            ToastUtils.showMessage(StringUtils.getString(R.string.toast_rename_same_name));
            return null;
        }

        return fileSystemPath;
    }
}
