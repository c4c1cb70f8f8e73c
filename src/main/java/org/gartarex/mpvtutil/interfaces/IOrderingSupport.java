/*
 * Named ordering entry that can be switched active or inactive.
 */
package org.gartarex.mpvtutil.interfaces;

public interface IOrderingSupport {

    void setActive(boolean active);
    boolean isActive();
    String getOrderingName();

}
