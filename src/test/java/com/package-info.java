/**
 * The app is created when a test first asks for it (Phone.setUp), after the host has reset what a
 * new process would not carry over.
 */
@LazyApplication(LazyLoad.ON)
package com;

import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
