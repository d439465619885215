/*
 * Lists the marks a TriStateLabel shows: none, a green tick, a red cross.
 */
package com.kohler.visual;

public enum TriStateLabelState {
  NOT_SET, SUCCESS, FAIL
}
