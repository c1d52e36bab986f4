/*
 * Single callback asking the implementer to enable or disable its drawer.
 */
package org.sellalix.app;

public interface DrawerLockListener {
  void setDrawerEnabled(boolean value);
}
