package com.zalvivex.keyuanbao.base;

import androidx.core.content.FileProvider;

/** The FileProvider behind the second authority (package + ".fileprovider"); the first is FileProvider itself. */
public class AppFileProvider extends FileProvider {
}
