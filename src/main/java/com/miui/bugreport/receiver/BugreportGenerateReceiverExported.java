/*
 * Inherits all broadcast handling unchanged under a separate receiver class name.
 */
package com.miui.bugreport.receiver;

public class BugreportGenerateReceiverExported extends BugreportGenerateReceiver {

}
