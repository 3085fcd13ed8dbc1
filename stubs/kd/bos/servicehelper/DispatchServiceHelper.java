// Stand-in for the host platform's service dispatch, with the replacements of the two services called here:
// the model service reads a model's L2 from the stored model record ("mpdm_model", its "modeltwo"); the
// work-hour engine of another app is a plain stand-in that answers with what it was asked and computes nothing.
package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class DispatchServiceHelper {
    private static Object lastAnswer;

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... params) {
        Map<String, Object> answer = new HashMap<>();
        switch (serviceName + "." + methodName) {
            case "IMrTypeConfigModelService.getParentTypeById" -> {
                DynamicObject model = BusinessDataServiceHelper.loadSingle(params[0], "mpdm_model");
                long modelTwo = model == null ? 0L : model.getLong("modeltwo.id");
                if (modelTwo != 0) {
                    answer.put("modeltwo", modelTwo);
                }
            }
            case "WorkingHourService.reestimate" -> {
                answer.put("billNos", params[0]);
                answer.put("params", params[1]);
            }
            default -> throw new IllegalArgumentException("no such service: " + serviceName + "." + methodName);
        }
        lastAnswer = answer;
        return answer;
    }

    /** What the last service called answered. */
    public static Object getLastAnswer() {
        return lastAnswer;
    }
}
