/*
 * Bean info for TestReportGenerator that keeps all SimpleBeanInfo defaults.
 */
package tools;

import java.beans.SimpleBeanInfo;

public final class TestReportGeneratorBeanInfo extends SimpleBeanInfo {

}
