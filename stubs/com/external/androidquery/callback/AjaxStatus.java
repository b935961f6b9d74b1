/*
 * Stand-in for androidquery's AjaxStatus (not served): the status that goes with an answer.
 * The app reads nothing from it.
 */
package com.external.androidquery.callback;

public class AjaxStatus {
}
