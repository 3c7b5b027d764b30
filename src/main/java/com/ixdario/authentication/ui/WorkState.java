/*
 * Two-value state distinguishing an idle component from one that is working.
 */
package com.ixdario.authentication.ui;

enum WorkState { Idle, Working };
