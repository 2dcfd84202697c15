/*
 * Empty final class that declares no fields, constructors or methods.
 */
package com.eldezo.ui;

public final class ChangelogDialog {
}
