/*
 * Entry point of the image picker. from starts a SelectionCreator bound to the activity, and once
 * the result arrives, obtainResult reads the chosen Uris from the returned Intent.
 */
package com.fenmevo.paperlesssign.customer.matisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fenmevo.paperlesssign.customer.matisse.ui.MatisseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册选择入口：Matisse.from(activity).choose(...)....forResult(requestCode)
 */
public final class Matisse {

    /**
     * The private constructor leaves only the static methods.
     */
    private Matisse() {
    }

    public static SelectionCreator from(Activity activity) {
        return new SelectionCreator(activity);
    }

    /**
     * 读取 forResult(int) 返回的所选图片 Uri；没有时为空列表
     */
    public static List<Uri> obtainResult(Intent data) {
        ArrayList<Uri> uris = data == null ? null : data.getParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION);
        // A null Intent and a missing extra both give a new empty list, so callers need no null
        // check.
        return uris == null ? new ArrayList<>() : uris;
    }
}
