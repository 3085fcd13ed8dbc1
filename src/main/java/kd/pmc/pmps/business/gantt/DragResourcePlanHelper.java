/*
 * Turns a Gantt drag of a resource-plan bar into a DragResourcePlanModel, checks the move,
 * rewrites the plan's group and times, and stores the result. getDragModel must run first: it
 * parses the command arguments, loads the dragged plan and its target group, and works out the
 * time offset and any linked nose-to-tail plans. Every other method reads only what getDragModel
 * stored. judgeCanDrag, verifyFixModel and verifyBeforeToday stop the move by throwing
 * KDBizException. updateTime and updateMileStone change the loaded objects in memory, saveDate and
 * saveNoseToTail persist them, and updateWorkHour asks a remote service to re-estimate hours by
 * bill number.
 */
package kd.pmc.pmps.business.gantt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bd.mpdm.common.gantt.ganttmodel.GanttBuildContext;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttCommandContext;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttRowDataModel;
import kd.bd.mpdm.common.gantt.ganttmodel.GanttTaskModel;
import kd.bd.mpdm.common.gantt.util.GanttCacheUtils;
import kd.bd.mpdm.common.gantt.util.GanttCommandUtils;
import kd.bd.mpdm.common.gantt.util.GanttUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmc.pmpd.common.enums.ExecuteStatusEnum;
import kd.pmc.pmpd.common.helper.ResourcePlanHelper;
import kd.pmc.pmpd.common.model.DragResourcePlanModel;
import kd.pmc.pmpd.common.util.NoseToTailUtil;

import org.apache.commons.lang3.time.DateUtils;

public class DragResourcePlanHelper {
	/**
	 * Keys read from the drag command's JSON argument string: the dragged task, the target Gantt
	 * area, the target group id and the target row.
	 */
	private static String ITEM = "item";
	private static String TARGETGANTTTYPE = "targetGanttType";
	private static String TARGETGROUPID = "targetGroupId";
	
	private static String TARGETROW = "targetRow";
	
	/**
	 * 组织命令执行入参
	 * @param ctx
	 * @param dragModel
	 */
	public static void getDragModel(GanttCommandContext ctx,DragResourcePlanModel dragModel) {
		// The event argument is one JSON object; the dragged bar and the target row are embedded
		// JSON strings, each parsed into its own model class.
		JSONObject jsonObj = JSON.parseObject(ctx.geteArgs());
		GanttTaskModel taskModel = JSON.parseObject(jsonObj.getString(ITEM), GanttTaskModel.class);
		GanttRowDataModel rowDataModel = JSON.parseObject(jsonObj.getString(TARGETROW), GanttRowDataModel.class);
		
		String dataModelType = taskModel.getDataModelType();
		String targetDataModelType = rowDataModel.getDataModelType();
		String ganttType = taskModel.getGanttType();
		String targetGanttType = jsonObj.getString(TARGETGANTTTYPE);
		String targetGroupId = jsonObj.getString(TARGETGROUPID);
		Long startTime = taskModel.getStartDate();
		Long endTime = taskModel.getEndDate();
		// The build context is cached per data model type, so it is looked up with the target
		// row's type; it supplies the name of the field that links a task to its group row.
		GanttBuildContext context = (GanttBuildContext) GanttCacheUtils.getCacheBigObjectWithDataModel(ctx.getView().getPageCache(),targetDataModelType,"ganttBuildContext");
		String groupToField = GanttUtils.getTaskUpFlag(context);
		
		dragModel.setTaskModel(taskModel);
		dragModel.setRowDataModel(rowDataModel);
		dragModel.setDataModelType(dataModelType);
		dragModel.setTargetDataModelType(targetDataModelType);
		dragModel.setGanttType(ganttType);
		dragModel.setTargetGanttType(targetGanttType);
		dragModel.setTargetGroupId(targetGroupId);
		dragModel.setStartTime(startTime);
		dragModel.setEndTime(endTime);
		dragModel.setContext(context);
		
		String taskId = taskModel.getTaskEntryId();
		String startTimeToField = taskModel.getStarttimeToField();
		String endTimeToField = taskModel.getEndtimeToField();
		ListView view = (ListView) ctx.getView();
		String metaKey = view.getListModel().getEntityId();
		// The task id must be numeric. It starts as the main bill id and is replaced below when
		// tasks are entry rows.
		long mainId = Long.parseLong(taskId);
		String entryTag = GanttCacheUtils.getCacheWithDataModel(ctx.getPageCache(), dataModelType, "entryTag");
		boolean entryGroup = false;
		// A cached entry tag means each task is an entry row, so the task id is an entry id and
		// the header id is found through "<entryTag>.id".
		if(StringUtils.isNotBlank(entryTag)) {
			// 任务id为分录id，通过分录id查询主单据id
			QFilter qFilter = new QFilter(entryTag.concat(".id"),"=",mainId);
			DynamicObject dynamicObject = QueryServiceHelper.queryOne(metaKey, "id", qFilter.toArray());
			if(Objects.nonNull(dynamicObject)) {
				mainId = dynamicObject.getLong("id");
			}
			// 特殊处理，因为分录匹配入参为taskId，处理成子时间名字，取子的名字
			int tagLength = entryTag.length()+1;
			// The time field names arrive prefixed with the entry tag and a dot. For example, tag
			// "entry" and "entry.sectionstarttime" give substring(6) = "sectionstarttime", the
			// plain name used on the entry rows.
			startTimeToField = startTimeToField.substring(tagLength);
			endTimeToField = endTimeToField.substring(tagLength);
			// The group field is treated as an entry field only if its name contains the entry
			// tag; then entryGroup is set and the same prefix is cut off, otherwise the group
			// field stays on the header.
			if (groupToField.contains(entryTag)) {
				entryGroup = true;
				groupToField = groupToField.substring(entryTag.length()+1);
			}
		}
		dragModel.setGroupToField(groupToField);
		// True only when both stripped names are the section time fields; updateTime then shifts
		// the other entries and the header's arrival and departure times as well.
		boolean isSectionTimeField = StringUtils.equals("sectionstarttime",startTimeToField)&&StringUtils.equals("sectionendtime",endTimeToField);
		DynamicObject resourcePlanDyn = BusinessDataServiceHelper.loadSingle(mainId,metaKey);
		dragModel.setTaskId(taskId);
		dragModel.setStartTimeToField(startTimeToField);
		dragModel.setEndTimeToField(endTimeToField);
		dragModel.setMetaKey(metaKey);
		dragModel.setMainId(mainId);
		dragModel.setEntryTag(entryTag);
		dragModel.setEntryGroup(entryGroup);
		dragModel.setResourcePlanDyn(resourcePlanDyn);
		dragModel.setIsSectionTimeField(isSectionTimeField);
		// 待重估工时的资源计划单号
		dragModel.getResourcePlanList().add(resourcePlanDyn.getString("billno"));
		
		// 日志相关
		String number = GanttCommandUtils.getBillNo(resourcePlanDyn);
		dragModel.getGanttLogModel().setBusinessObj(taskModel.getMetaKey());
		dragModel.getGanttLogModel().setBillNo(number);

		// 获取目标组资源
		String requestId = GanttCacheUtils.getCacheWithDataModel(ctx.getPageCache(),taskModel.getDataModelType(),"requestId");
		String taskEntityIds = GanttCacheUtils.getCache(ctx.getPageCache(), "taskEntityIds");
		// The target group id is the cached request id followed by the group id. For example,
		// request id "abc" and target "abc123" give "123".
		String groupId = targetGroupId.substring(requestId.length());
		dragModel.setGroupId(groupId);
		DynamicObject mGanttSourceObj = (DynamicObject)GanttCacheUtils.getCacheBigObject(ctx.getView().getPageId(), "datasource");
		String taskUpEntityNumber = GanttCommandUtils.getTaskUpEntityNumber(mGanttSourceObj, taskEntityIds, rowDataModel.getDataModelType());
		DynamicObject groupObj = null;
		// A blank group id or "0" means the bar was dropped on no group, so groupObj stays null
		// and later checks treat it as "no target group".
		if (StringUtils.isNotBlank(groupId) && !StringUtils.equals(groupId, "0")) {
			groupObj = BusinessDataServiceHelper.loadSingle(Long.parseLong(groupId), taskUpEntityNumber);
		}
		dragModel.setGroupObj(groupObj);

		// 如果拖动的是子行，反映在子的字段展示的是当前字段
		// 同时主从的时间要变动，所以记录拖动时间，将停留的时间应用在所有子上。只对停在子的层面上。父进行整体调整。
		if (StringUtils.isNotBlank(entryTag)) {
			DynamicObjectCollection coll = resourcePlanDyn.getDynamicObjectCollection(entryTag);
			for (DynamicObject dynamicObject : coll) {
				if (taskId.equals(dynamicObject.getPkValue().toString()) ) {
					// 取到子时间
					Date beforeStartTime = dynamicObject.getDate(startTimeToField);
					// moveTime is the offset in milliseconds of the dragged entry's new start from
					// its stored start. For example, stored 1,000,000 and new 4,600,000 give
					// 3,600,000. If no entry matches the task id, the model's values are left
					// unchanged.
					dragModel.setMoveTime(startTime-beforeStartTime.getTime());
					// 移动天数
					dragModel.setMoveDay(NoseToTailUtil.getDiffDay(beforeStartTime,new Date(startTime)));
					break;
				}
			}
		}
		// 头到尾只选定所有非已入场的
		if (resourcePlanDyn.getBoolean("isnosetotail") && resourcePlanDyn.getLong("nosetotail.id") != 0) {
			// 头到尾相关处理
			// 查询放在头到尾
			DynamicObject noseToTailDyn = BusinessDataServiceHelper.loadSingle(resourcePlanDyn.getLong("nosetotail.id"), "pmpd_nosetotail");
			// The linked nose-to-tail record is loaded only when the plan's flag is on and its id
			// is non-zero; saveNoseToTail later checks for it.
			dragModel.setNoseToTailDyn(noseToTailDyn);
			DynamicObjectCollection noseToTailEntries = noseToTailDyn.getDynamicObjectCollection("entryentity");
			// 防空处理
			Set<Long> relatedPlanIds = noseToTailEntries.stream().filter(x -> x.getLong("resourceplan.id") != resourcePlanDyn.getLong("id") && x.getLong("resourceplan.id") != 0 && ExecuteStatusEnum.NOENTRANCE.getValue().equals(x.getString("resourceplan.executestatus")))
				.map(x -> x.getLong("resourceplan.id")).collect(Collectors.toSet());
			// 处理重复
			if (!CollectionUtils.isEmpty(relatedPlanIds)) {
				// 获取资源对象
				MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("pmpd_resourceplan");
				// Only other plans in the chain that are still in the no-entrance status are kept;
				// the plan itself and empty references are dropped, and the Set removes
				// duplicates. Each one is fully loaded so that it can be shifted and saved, and
				// its bill number is queued for re-estimation.
				DynamicObject[] relatedPlans = BusinessDataServiceHelper.load(relatedPlanIds.toArray(), dataEntityType);
				for (DynamicObject dynamicObject : relatedPlans) {
					dragModel.getResourcePlanList().add(dynamicObject.getString("billno"));
					dragModel.getRelatedResourcePlanList().add(dynamicObject);
				}
			}
		}
	}
	
	/**
	 * 判断是否可拖拽
	 * @param ctx
	 * @param dragModel
	 */
	public static void judgeCanDrag(GanttCommandContext ctx,DragResourcePlanModel dragModel) {
		// Sets the log name to the generic move name; updateTime may change it later.
		String commandName = ResManager.loadKDString("上下移动", "DragResourcePlanCommand_0", "mmc-pmpd-formplugin", new Object[0]);
		dragModel.getGanttLogModel().setName(commandName);
		// 计划区的横道不可拖拽至其他区
		if ("pageData".equals(dragModel.getGanttType()) && !"pageData".equals(dragModel.getTargetGanttType())) {
			// A bar taken from the plan area ("pageData") may only be dropped back into that area;
			// a drop from any other area is not checked here.
			String verifyResult = ResManager.loadKDString(
				"计划区横道不可拖拽至其他区。","GanttCommandUtils_3", "bd-mpdm-gantt", new Object[0]);
			throw new KDBizException(verifyResult);
		}
				
		// 判定移动粒度位于过滤时间中间，超出了时间范围
		// 没有时不做处理
		String filterStartTimeStr = GanttCacheUtils.getCache(ctx.getPageCache(),"filterStartTime");
		String filterEndTimeStr = GanttCacheUtils.getCache(ctx.getPageCache(),"filterEndTime");
		// The range check runs only when both filter bounds are cached; if either bound is
		// missing, any time is accepted.
		if (!StringUtils.isNotBlank(filterStartTimeStr)
				|| !StringUtils.isNotBlank(filterEndTimeStr)) {
			return;
		}
		long filterStartTime = Long.parseLong(filterStartTimeStr);
		long filterEndTime = Long.parseLong(filterEndTimeStr);
		// 开始时间 大于过滤结束  结束小于等于过滤开始时,不准移动
		if (filterStartTime > dragModel.getEndTime() || filterEndTime <= dragModel.getStartTime()) {
			// Rejects a bar lying wholly outside the filter window. For example, with a window of
			// 100 to 200, a bar ending at 99 or starting at 200 is refused, while a bar spanning
			// 150 to 250 passes.
			String verifyResult = ResManager.loadKDString(
			"横道不可拖拽至时间范围外。","GanttCommandUtils_1", "bd-mpdm-gantt", new Object[0]);
			throw new KDBizException(verifyResult);
		}
	}
	/**
	 * 检修型号校验
	 * @param dragModel
	 */
	public static void verifyFixModel(DragResourcePlanModel dragModel) {
		// 获取数据
		DynamicObject dynObj = dragModel.getResourcePlanDyn();
		DynamicObject groupObj = dragModel.getGroupObj();
		// Reads the fix model of the dragged plan; without one the check is skipped.
		DynamicObject fixModel = dynObj.getDynamicObject("fixmodel");
		// 没有检修型号时不校验
		if(fixModel==null){
			return;
		}
		// 获取l3,l2型号
		long modelGroupId = fixModel.getLong("group.id");
		  // 获取修程
      long optypeId = dynObj.getLong("optype.id");
      // 无目标组或型号分组不在校验范围内时不校验
      if(groupObj==null || !Arrays.asList(1539703538169428992L,1539703862640785408L).contains(modelGroupId)){
          // Runs only for a dropped-on group and for a model whose group id is one of the two
          // listed values; all other models pass.
          return;
      }
      // 1 获取型号
      long modelId = fixModel.getLong("id");
      // 如果类型为l3
      if(modelGroupId==1539703862640785408L){
          // For the second listed group id, the model id is replaced by the "modeltwo" value that
          // the bd/mpdm service returns for it. An empty map or a missing key throws, naming the
          // original model id.
          Map<String,Long> upModelMap=(Map<String,Long>) DispatchServiceHelper.invokeBizService("bd", "mpdm","IMrTypeConfigModelService","getParentTypeById", new Object[]{modelId});
          Long modelTwo=null;
          if(upModelMap.size()!=0){
               modelTwo = upModelMap.get("modeltwo");
          }
          if(modelTwo==null){
              String infoMsg = String.format(ResManager.loadKDString("通过L3（%d) 未找到L2。", "DragResourcePlanCommand_7", "mmc-pmpd-formplugin", new Object[0]),
                      modelId);
              throw new KDBizException(infoMsg);
          }
          modelId = modelTwo;
      }
      
      // Compares the plan's repair type and model against each row of the target group's model
      // entries. It throws on the first row where both ids match, and an empty collection passes.
      DynamicObjectCollection modelColl = groupObj.getDynamicObjectCollection("modelentryentity");
      if(!CollectionUtils.isEmpty(modelColl)){
          // 逐条比对目标组的修程与型号
          for(DynamicObject model :modelColl){
              long sourceOptypeId = model.getLong("optype.id");
              long sourceModelId = model.getLong("model.id");
              // 修程与型号均匹配时，抛异常
              if(optypeId==sourceOptypeId && modelId==sourceModelId){
                  // The message names the target group by its localized name.
                  String infoMsg = String.format(ResManager.loadKDString("检修工作中心（%s）不支持当前检修型号，请重新分配。", "DragResourcePlanCommand_8", "mmc-pmpd-formplugin", new Object[0]),
                          groupObj.getLocaleString("name"));
                  throw new KDBizException(infoMsg);
              }
          }
      }
	}
	/**
	 * 校验移动后的时间是否早于今天
	 * @param dragModel
	 */
	public static void verifyBeforeToday(DragResourcePlanModel dragModel) {
		List<String> errorBillNoList = new ArrayList<>();
		// 自身
		DynamicObject resourcePlanDyn = dragModel.getResourcePlanDyn();
		// The dragged plan's arrival time is moved by the exact millisecond offset, while linked
		// plans below move by whole days (moveDay). Both are compared with the end of today from
		// NoseToTailUtil.
		Timestamp timestamp =  new Timestamp(resourcePlanDyn.getDate("estiapproachtime").getTime()+dragModel.getMoveTime());
		if (timestamp.getTime() < NoseToTailUtil.getTodayEnd().getTime()) {
			errorBillNoList.add(resourcePlanDyn.getString("billno"));
		}
		// 组的
		for(DynamicObject dynamicObject : dragModel.getRelatedResourcePlanList()) {
			// 加上偏移day
			Timestamp startTimeStamp = new Timestamp(DateUtils.addDays(dynamicObject.getDate("estiapproachtime"), dragModel.getMoveDay()).getTime());
			if (startTimeStamp.getTime() < NoseToTailUtil.getTodayEnd().getTime()) {
				errorBillNoList.add(dynamicObject.getString("billno"));
			}
		}
		// 存在早于今天结束的单据时中止移动
		if (errorBillNoList.size() > 0) {
				// All offending bill numbers are gathered first, so one exception lists every
				// plan, comma-joined, before the message text.
				String msg = String.join(",", errorBillNoList).concat(ResManager.loadKDString("移动的时间已至今天之前，不符合移动规则，移动操作中止。","DragResourcePlanCommand_9", "mmc-pmpd-formplugin", new Object[0]));
				throw new KDBizException(msg);
		}
	}
	
	/**
	 * 修改时间
	 * @param dragModel
	 */
	public static void updateTime(DragResourcePlanModel dragModel) {
		// The default log name is the up/down move; it becomes the left/right move when the group
		// does not change.
		String commandName = ResManager.loadKDString("上下移动", "DragResourcePlanCommand_0", "mmc-pmpd-formplugin", new Object[0]);
		
		String entryTag = dragModel.getEntryTag();
		DynamicObject dynObj = dragModel.getResourcePlanDyn();
		String taskId = dragModel.getTaskId();
		boolean entryGroup = dragModel.getEntryGroup();
		String groupToField = dragModel.getGroupToField();
		DynamicObject groupObj = dragModel.getGroupObj();
		String startTimeToField = dragModel.getStartTimeToField();
		String endTimeToField = dragModel.getEndTimeToField();
		Long startTime = dragModel.getStartTime();
		Long endTime = dragModel.getEndTime();
		long moveTime = dragModel.getMoveTime();
		boolean isSectionTimeField = dragModel.getIsSectionTimeField();
		String groupId = dragModel.getGroupId();
		
		StringBuilder beforeContent = new StringBuilder(ResManager.loadKDString("所属资源名称：", "DragResourcePlanCommand_1", "mmc-pmpd-formplugin", new Object[0]));
		StringBuilder afterContent = new StringBuilder(ResManager.loadKDString("所属资源名称：", "DragResourcePlanCommand_1", "mmc-pmpd-formplugin", new Object[0]));
		
		// Formats the before and after times written into the log text.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
		// 存在分录，则从子开始处理时间
		if (StringUtils.isNotBlank(entryTag)) {
			// All changes happen only when tasks are entry rows; without an entry tag this method
			// changes nothing.
			DynamicObjectCollection coll = dynObj.getDynamicObjectCollection(entryTag);
			for (DynamicObject dynamicObject : coll) {
				if (!taskId.equals(dynamicObject.getPkValue().toString()) ) {
					continue;
				}
				// 把父赋值
				DynamicObject up = null;
				// The old group is read from the same place the new one will be written: the entry
				// row when entryGroup is true, otherwise the header.
				if(entryGroup) {
					up = dynamicObject.getDynamicObject(groupToField);
				}else {
					up = dynObj.getDynamicObject(groupToField);
				}
				
				// sb后续拼接
				// 修改值两个都为空，则左右移动，修改值有一个为空，则上下移动，修改值都不为空，则比较，相等左右，不相等上下
				if (GanttCommandUtils.getIdJundeNull(groupObj)==GanttCommandUtils.getIdJundeNull(up)) {
					// When the old and new group ids match, the move was along the time axis only,
					// so the log holds only times and the name becomes left/right; otherwise both
					// group names are logged.
					beforeContent.setLength(0);
					beforeContent.append(ResManager.loadKDString("开始时间：", "DragResourcePlanCommand_2", "mmc-pmpd-formplugin", new Object[0]));
					afterContent.setLength(0);
					afterContent.append(ResManager.loadKDString("开始时间：", "DragResourcePlanCommand_2", "mmc-pmpd-formplugin", new Object[0]));
					commandName = ResManager.loadKDString("左右移动", "DragResourcePlanCommand_3", "mmc-pmpd-formplugin", new Object[0]);
				}else {
					beforeContent.append(up==null?" ":GanttCommandUtils.getBillName(up));
					beforeContent.append(ResManager.loadKDString(", 开始时间：", "DragResourcePlanCommand_4", "mmc-pmpd-formplugin", new Object[0]));
					afterContent.append(groupObj==null?" ":GanttCommandUtils.getBillName(groupObj));
					afterContent.append(ResManager.loadKDString(", 开始时间：", "DragResourcePlanCommand_4", "mmc-pmpd-formplugin", new Object[0]));

				}
				Date beforeStartTime = dynamicObject.getDate(startTimeToField);
				// A missing stored time is logged as "_" instead of a formatted date.
				beforeContent.append(Objects.isNull(beforeStartTime)?"_":sdf.format(beforeStartTime));
				beforeContent.append(ResManager.loadKDString(", 结束时间：", "DragResourcePlanCommand_5", "mmc-pmpd-formplugin", new Object[0]));// 结束时间：
				Date beforeEndTime = dynamicObject.getDate(endTimeToField);
				beforeContent.append(Objects.isNull(beforeEndTime)?"_":sdf.format(beforeEndTime));
				
				// 赋值
				if(entryGroup) {
					// Writes the group id string into the group field of the entry row.
					dynamicObject.set(groupToField, groupId);
					// 组织专有字段逻辑
					if (StringUtils.equals(groupToField,"sectionresource")) {
						// 重置工作中心
						if (groupObj==null) {
							// For the "sectionresource" field with no target group, the header
							// work center is cleared to 0 only if this entry is marked main, and
							// the entry's profit flag is reset.
							boolean mainWorkCenter = dynamicObject.getBoolean("mianworkcenter");
							if (mainWorkCenter) {
								dynObj.set("workcenter", 0L);
							}
							dynamicObject.set("profitworkcenter", false);
						} else {
							// With a target group, a main entry pushes the group id into the
							// header work center. A non-main entry does this only when no entry in
							// the collection is marked main, and it then becomes the main entry
							// itself.
							boolean mainWorkCenter = dynamicObject.getBoolean("mianworkcenter");
							if (mainWorkCenter) {
								dynObj.set("workcenter", groupId);
							} else {
								long count = coll.stream().filter(x -> x.getBoolean("mianworkcenter")).count();
								if (count == 0) {
									// 没有主工作中心时，将当前分录设为主工作中心
									dynamicObject.set("mianworkcenter", true);
									dynObj.set("workcenter", groupId);
								}
							}
							// The entry takes its profit flag from the target group.
							dynamicObject.set("profitworkcenter", groupObj.getBoolean("profitworkcenter"));
						}
					}
				}else {
					// Without entry-level grouping, the group is written on the header.
					dynObj.set(groupToField, groupId);
				}
				// The dragged entry gets the exact times of the dropped bar; the shift below skips
				// it so it is not moved twice.
				dynamicObject.set(startTimeToField, new Timestamp(startTime));
				dynamicObject.set(endTimeToField,  new Timestamp(endTime));
				afterContent.append(sdf.format(new Date(startTime)));
				afterContent.append(ResManager.loadKDString(", 结束时间：", "DragResourcePlanCommand_5", "mmc-pmpd-formplugin", new Object[0]));
				afterContent.append(sdf.format(new Date(endTime)));
				
				// 找到后退出循环
				break;
			}
			
			// With section time fields, every other entry and the header's arrival and departure
			// times move by the same millisecond offset, so the whole plan keeps its shape.
			if(isSectionTimeField) {
				// 其余分录及主单据时间同步平移
				for (DynamicObject dynamicObject : coll) {
					if (!taskId.equals(dynamicObject.getPkValue().toString())) {
						// 取到子时间
						Date beforeStartTime = dynamicObject.getDate(startTimeToField);
						Date beforeEndTime = dynamicObject.getDate(endTimeToField);
						dynamicObject.set(startTimeToField,new Timestamp(beforeStartTime.getTime()+moveTime));
						dynamicObject.set(endTimeToField,new Timestamp(beforeEndTime.getTime()+moveTime));
					}
				}
				// 到厂停厂时间
				dynObj.set("estiapproachtime", new Timestamp(dynObj.getDate("estiapproachtime").getTime()+moveTime));
				dynObj.set("estideparttime",new Timestamp(dynObj.getDate("estideparttime").getTime()+moveTime));
			}
			// The log text and name are stored on the model for the caller to record.
			dragModel.getGanttLogModel().setBeforeContent(beforeContent.toString());
			dragModel.getGanttLogModel().setAfterContent(afterContent.toString());
			dragModel.getGanttLogModel().setName(commandName);
			int moveDay = dragModel.getMoveDay();
			// 同时呈现头到尾 时间移动
			List<DynamicObject> relatedResourcePlanList = dragModel.getRelatedResourcePlanList();
			// Linked nose-to-tail plans move by whole days. Their header dates are shifted and
			// their work hours recalculated before their entries are shifted, using the entry tag
			// and field names of the dragged plan. This happens whether or not section time fields
			// were used.
			for(DynamicObject dynamicObject : relatedResourcePlanList) {
				// 加上偏移day
				dynamicObject.set("estiapproachtime", new Timestamp(DateUtils.addDays(dynamicObject.getDate("estiapproachtime"), moveDay).getTime()));
				dynamicObject.set("estideparttime",  new Timestamp(DateUtils.addDays(dynamicObject.getDate("estideparttime"), moveDay).getTime()));
				// 折算工时
				ResourcePlanHelper.recalWorkHour(dynamicObject);
				DynamicObjectCollection entryColl = dynamicObject.getDynamicObjectCollection(entryTag);
				for (DynamicObject object : entryColl) {
					Date beforeStartTime = object.getDate(startTimeToField);
					Date beforeEndTime = object.getDate(endTimeToField);
					object.set(startTimeToField,new Timestamp(DateUtils.addDays(beforeStartTime, moveDay).getTime()));
					object.set(endTimeToField,new Timestamp(DateUtils.addDays(beforeEndTime,moveDay).getTime()));
				}
			}
		}
	}
	
	/**
	 * 修改里程碑
	 * @param dragModel
	 */
	public static void updateMileStone(DragResourcePlanModel dragModel) {
		// Recomputes milestones on the dragged plan first, then on each linked plan, using the
		// times updateTime left in memory.
		DynamicObject resourcePlanDyn = dragModel.getResourcePlanDyn();
		List<DynamicObject> relatedResourcePlanList = dragModel.getRelatedResourcePlanList();
		NoseToTailUtil.updateMileStone(resourcePlanDyn);
		for(DynamicObject dynamicObject : relatedResourcePlanList) {
			NoseToTailUtil.updateMileStone(dynamicObject);
		}
	}
	
	
	/**
	 * 数据重估
	 * @param dragModel
	 */
	public static void updateWorkHour(DragResourcePlanModel dragModel) {
		// Sends the bill numbers of the dragged plan and its linked plans, with three flags, to
		// the mmc/pmpd WorkingHourService "reestimate" method. The flags ask for estimated and
		// standard hours and for the results to be written back to the resource plans.
		List<String> resourcePlanList = dragModel.getResourcePlanList();
		Map<String, Object> customParams = new HashMap<>(16);
		customParams.put("calculateEstimateWorkHour", Boolean.TRUE);
		customParams.put("calculateStandardWorkHour", Boolean.TRUE);
		customParams.put("writebackToResourcePlan", Boolean.TRUE);
		DispatchServiceHelper.invokeBizService(
				"mmc", "pmpd",
				"WorkingHourService", "reestimate",
				new Object[] { resourcePlanList, customParams });
	}
	
	/**
	 * 保存数据
	 * @param dragModel
	 */
	public static void saveDate(DragResourcePlanModel dragModel) {
		DynamicObject resourcePlanDyn = dragModel.getResourcePlanDyn();
		List<DynamicObject> relatedResourcePlanList = dragModel.getRelatedResourcePlanList();
		// The array holds the dragged plan first, followed by every linked plan, so a single save
		// call stores them all.
		DynamicObject[] dynamicObjects = new DynamicObject[1+relatedResourcePlanList.size()];
		// 头到尾
		int index = 0;
		dynamicObjects[index++] = resourcePlanDyn;
		for(DynamicObject dynamicObject : relatedResourcePlanList) {
			dynamicObjects[index++] = dynamicObject;
		}
		SaveServiceHelper.save(dynamicObjects);
	}
	
	/**
	 * 保存头到尾数据
	 * @param dragModel
	 */
	public static void saveNoseToTail(DragResourcePlanModel dragModel) {
		DynamicObject noseToTailDyn = dragModel.getNoseToTailDyn();
		if (noseToTailDyn!=null) {
			// The nose-to-tail record is loaded again by its id rather than reusing the copy from
			// getDragModel, so its entries are sorted from the stored data before the save.
			// Nothing happens when the plan had no chain.
			noseToTailDyn = BusinessDataServiceHelper.loadSingle(noseToTailDyn.getPkValue(), "pmpd_nosetotail");
			// 排序
			NoseToTailUtil.sortEntity(noseToTailDyn.getDynamicObjectCollection("entryentity"));
			SaveServiceHelper.save(new DynamicObject[]{noseToTailDyn});
		}
	}
}
