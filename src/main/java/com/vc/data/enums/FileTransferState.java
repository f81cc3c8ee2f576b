/*
 * Possible states of a file transfer; the enum carries no data or methods.
 */
package com.vc.data.enums;

public enum FileTransferState {
	IDLE,
	WAITING,
	RUNNING,
	DONE,
	ERROR
}
