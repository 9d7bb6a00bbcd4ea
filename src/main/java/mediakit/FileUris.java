package mediakit;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/** content:// URIs for downloaded files, served by the FileProvider the manifest declares (authority: package name + ".files"). */
public final class FileUris {
	private static final String AUTHORITY_SUFFIX = ".files";

	private FileUris() {
	}

	public static Uri toContentUri(Context context, File file) {
		return FileProvider.getUriForFile(context, context.getPackageName() + AUTHORITY_SUFFIX, file);
	}
}
