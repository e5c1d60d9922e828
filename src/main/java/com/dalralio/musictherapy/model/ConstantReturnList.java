package com.dalralio.musictherapy.model;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A list reply of the user/ API: {"err_code":0, "data":[...]}. err_code 0 means success.
 */
public class ConstantReturnList<T> {

    private int err_code;
    private List<T> data = new ArrayList<T>();

    /**
     * Reads a reply whose data items are of type cls. A body that is empty or not such JSON gives
     * err_code -1 and no data, never null.
     */
    public static <T> ConstantReturnList<T> fromJson(String json, final Class<T> cls) {
        Type type = new ParameterizedType() {
            public Type getRawType() {
                return ConstantReturnList.class;
            }

            public Type[] getActualTypeArguments() {
                return new Type[]{cls};
            }

            public Type getOwnerType() {
                return null;
            }
        };
        ConstantReturnList<T> result = null;
        try {
            result = new Gson().fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == null) {
            result = new ConstantReturnList<T>();
            result.err_code = -1;
        }
        return result;
    }

    public int getErr_Code() {
        return err_code;
    }

    public List<T> getData() {
        return data;
    }
}
