/*
 * Empty subclass of the AndroidX FileProvider that adds no behavior of its own.
 */
package com.fenmevo.paperlesssign.utils.file;

import androidx.core.content.FileProvider;

public class AztFileProvider extends FileProvider {
}
