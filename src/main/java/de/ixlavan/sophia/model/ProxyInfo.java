/*
 * Pairs a row id with its type name. The proxy class name is that type name in a fixed package.
 * Infos sort by type name, then by id.
 */
package de.ixlavan.sophia.model;

class ProxyInfo implements Comparable<ProxyInfo> {
    public static String GENERATED_PACKAGE_NAME = "de.ixlavan.sophia.model";

    public Integer id;
    public String className;

    public String getProxyClassName() {
        return GENERATED_PACKAGE_NAME + "." + className;
    }

    public int compareTo(ProxyInfo another) {
        return this.className.equals(another.className) ? this.id.compareTo(another.id) : this.className.compareTo(another.className);
    }
}
