/*
 * Raw ArrayList, so Jackson reads JSON-object elements as maps; the nested class is empty.
 */
package com.dorrofen.arya.response;

import java.io.Serializable;
import java.util.ArrayList;

public class WorkSchedule extends ArrayList {

    public static class WorkScheduleItem implements Serializable{

    }
}
