/*
 * Reads a whole asset, named by folder and file name, into a byte array, with HttpClient.readBytes
 * doing the stream copy.
 */
package com.zenvito.io;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import com.zenvito.net.HttpClient;

public class AssetReader {
    //读取assets下folder目录中的文件
    public byte[] readAsset(Context ctx, String name, String folder) throws IOException {
        // A missing asset throws, so the caller can show its fallback.
        InputStream in = ctx.getAssets().open(folder + "/" + name);
        return new HttpClient().readBytes(in);
    }
}
