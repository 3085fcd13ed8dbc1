/*
 * Static helpers for the customer work package entity and its offer and execute entries. Read
 * methods either go through the ORM query and load services or run SqlBuilder SQL via
 * DB.queryDataSet. They count child packages per parent, load packages with both entry
 * collections, find the last offer or execute entry of a parent, and pick the latest status-A
 * entries per parent. Write methods run update SQL directly on a route chosen by key, bypassing
 * entity operations. The methods share no state and need no call order; one of them also builds a
 * view-mode show parameter for the snapshot entity.
 */
package kd.pmc.pmps.business.workpackage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 客户工作包服务帮助类
 *
 */
public class WorkPackageServcieHelper {
    /** 客户工作包实体名称 **/
    public static final String ENTITY_NAME = "pmpd_customer_workpkg";
    /** 客户工作包报价分录实体名称 **/
    public static final String OFFER_ENTRY = "offerentry";
    /** 客户工作包执行分录实体名称 **/
    public static final String EXECUTE_ENTRY = "executeentry";
    /** 客户工作包快照实体名称 **/
    public static final String ENTITY_INH_NAME = "pmpd_customer_workpkg_inh";
    
    /**
     * 按父工作包统计下推工作包数量
     * @param dbRoute 数据库路由
     * @param ids 父工作包主键列表
     * @param isFilter true 统计单据状态为 C 的，false 统计单据状态不为 C 的
     * @return 父工作包主键与下推工作包数量的映射
     */
    public static Map<Long, Integer> countPushPkg(DBRoute dbRoute, List<Object> ids, boolean isFilter) {
        // Rows are grouped by fparentid, so a parent with no matching child gets no key at all
        // rather than a zero. Example: ids [1,2] with isFilter true, where parent 1 has two
        // status-C children and parent 2 has none, yields {1=2}.
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select count(1) c,fparentid from t_pmpd_customer_workpkg where ");
        sqlBuilder.appendIn("fparentid", ids);
        // isFilter only switches the operator; the status value C itself is passed as a bind
        // parameter.
        String compare = "!=";
        if (isFilter) {
            compare = "=";
        }
        sqlBuilder.append(" and fbillstatus " + compare + " ? ", "C");
        sqlBuilder.append(" group by fparentid");
        // 每个父工作包对应的下推工作包数量
        Map<Long, Integer> count = new HashMap<>(4);
        try (
                DataSet dataSet = DB.queryDataSet("CustomerWorkPkgUnautidValidator", dbRoute, sqlBuilder)
        ) {
            // Column 0 is the count and column 1 is fparentid, following the select order.
            for (Row row : dataSet) {
                Integer num = row.getInteger(0);
                Long id = row.getLong(1);
                count.put(id, num);
            }
        }
        return count;
    }


    /**
     * Only the listed properties are loaded, so callers that read other offer or execute entry
     * fields from the result need them added to this field list.
     */
    public static DynamicObject[] queryWorkPackages(List<Object> ids) {
        QFilter qFilter = new QFilter("id", "in", ids);
        return BusinessDataServiceHelper.load(ENTITY_NAME,
                "id,"
                        + "offerentry.id,offerentry.seq,offerentry.pkgno,offerentry.pkgname,offerentry.pkgversion,"
                        + "offerentry.pkgaddno,offerentry.pkgcreatetype,offerentry.pkgdata,offerentry.pkgremark,"
                        + "offerentry.pkgattachment,offerentry.pkgstatus,offerentry.pkgcreater,offerentry.pkgcreatedate,"
                        + "offerentry.pkgmodifier,offerentry.pkgmodifydate,offerentry.addpkg,"
                        + "executeentry.id,executeentry.seq,executeentry.exepkgno,executeentry.exepkgname,executeentry.exepkgversion,"
                        + "executeentry.exepkgaddno,executeentry.exepkgcreatetype,executeentry.exepkgdata,executeentry.exepkgremark,"
                        + "executeentry.exepkgattachment,executeentry.exepkgstatus,executeentry.exepkgcreater,executeentry.exepkgcreatedate,"
                        + "executeentry.exepkgmodifier,executeentry.exepkgmodifydate,executeentry.exeaddpkg",
                qFilter.toArray());
    }
    
    /**
     * 查询累计版本和第几次新增
     * @param parentId 客户工作包父ID
     * @param write 是否写操作
     * @param addpkg 累计版本
     * @return
     */
    public static DynamicObject queryWorkPackageOfferMaxEntry(Long parentId, Boolean write, Long addpkg) {
        QFilter qFilter = new QFilter("id", "=", parentId);
        // Unboxing a null write flag throws NullPointerException. When it is true, entries of the
        // given accumulated version are excluded, so the lookup returns the last entry belonging
        // to a different version.
        if (write) {
            qFilter.and(new QFilter("offerentry.addpkg", "!=", addpkg));
        }
        // Sorting by seq descending with a limit of 1 returns the highest-seq offer entry; null is
        // returned when the parent or filter matches nothing.
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(
                ENTITY_NAME, "offerentry.pkgversion,offerentry.pkgaddno,offerentry.addpkg",
                qFilter.toArray(), "offerentry.seq desc", 1);
        if (CollectionUtils.isEmpty(dynamicObjects)) {
            return null;
        }
        return dynamicObjects.get(0);
    }

    /**
     * Same lookup as the offer variant, but over execute entries; note that exeaddpkg is not
     * selected, so the result only carries version and add number.
     */
    public static DynamicObject queryWorkPackageExecuteMaxEntry(Long parentId, Boolean write, Object addpkg) {
        QFilter qFilter = new QFilter("id", "=", parentId);
        if (write) {
            qFilter.and(new QFilter("executeentry.exeaddpkg", "!=", addpkg));
        }
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(
                ENTITY_NAME, "executeentry.exepkgversion,executeentry.exepkgaddno",
                qFilter.toArray(), "executeentry.seq desc", 1);
        if (CollectionUtils.isEmpty(dynamicObjects)) {
            return null;
        }
        return dynamicObjects.get(0);
    }


    /**
     * 查询工作包最新的报价和执行的行
     * @param parentIds 父表列表
     * @return
     */
    public static Map<Long, Map<String, DynamicObject>> queryLatestWorkPackage(List<Long> parentIds) {
        QFilter qFilter = new QFilter("id", "in", parentIds);
        // Only offer entries with pkgstatus A take part in choosing the latest one.
        qFilter.and(new QFilter("offerentry.pkgstatus", "=", "A"));
        DynamicObjectCollection offerEntry = QueryServiceHelper.query(ENTITY_NAME,
                "id,offerentry.addpkg,offerentry.seq",
                qFilter.toArray(),
                "offerentry.seq desc");
        Map<Long, DynamicObject> offerEntryMap = new HashMap<>(parentIds.size());
        if (!CollectionUtils.isEmpty(offerEntry)) {
            // For each parent id, the first row seen is kept, and a later row replaces it only if
            // its seq is strictly greater. Example: rows for parent 7 with seq 5 then 3 keep seq
            // 5; ties keep the earlier row.
            for (DynamicObject offer : offerEntry) {
                Long id = offer.getLong(0);
                DynamicObject o = offerEntryMap.get(id);
                if (o == null) {
                    offerEntryMap.put(id, offer);
                    continue;
                }
                int seq1 = o.getInt(2);
                int seq2 = offer.getInt(2);
                if (seq2 > seq1) {
                    offerEntryMap.put(id, offer);
                }
            }
        }

        QFilter exeFilter = new QFilter("id", "in", parentIds);
        exeFilter.and(new QFilter("executeentry.exepkgstatus", "=", "A"));
        // The loop below chooses the maximum execute seq by explicit comparison, so the chosen row
        // does not depend on the sort order given here.
        DynamicObjectCollection exeEntry = QueryServiceHelper.query(ENTITY_NAME,
                "id,executeentry.exeaddpkg,executeentry.seq",
                exeFilter.toArray(), "offerentry.seq");
        Map<Long, DynamicObject> exeEntryMap = new HashMap<>(parentIds.size());
        if (!CollectionUtils.isEmpty(exeEntry)) {
            for (DynamicObject exe : exeEntry) {
                Long id = exe.getLong(0);
                DynamicObject o = exeEntryMap.get(id);
                if (o == null) {
                    exeEntryMap.put(id, exe);
                    continue;
                }
                int seq1 = o.getInt(2);
                int seq2 = exe.getInt(2);
                if (seq2 > seq1) {
                    exeEntryMap.put(id, exe);
                }
            }

        }


        // Every requested parent gets a map, possibly empty, where "offer" and "execute" keys
        // appear only when an entry was found. Duplicate parent ids share one map through
        // computeIfAbsent.
        Map<Long, Map<String, DynamicObject>> latestWorkPackage = new HashMap<>(parentIds.size());
        for (Long parentId : parentIds) {
            Map<String, DynamicObject> entry = latestWorkPackage.computeIfAbsent(parentId, v -> new HashMap<>(2));
            DynamicObject offer = offerEntryMap.get(parentId);
            if (offer != null) {
                entry.put("offer", offer);
            }
            DynamicObject execute = exeEntryMap.get(parentId);
            if (execute != null) {
                entry.put("execute", execute);
            }
        }
        return latestWorkPackage;
    }


    /**
     * 更新数据库中的包状态
     * @param tableName 更新数据库的表
     * @param addPkgs 待更新主键列表
     * @param status 状态
     */
    public static void updateWorkPackageStatus(String tableName,String routeKey, Set<Long> addPkgs, String status) {
        // An empty set returns before any SQL is built or executed.
        if (CollectionUtils.isEmpty(addPkgs)) {
            return;
        }
        SqlBuilder sqlBuilder = new SqlBuilder();
        // The table name is concatenated into the SQL text, while the status and ids are bound
        // parameters; fid is the key column matched in whichever table is passed.
        sqlBuilder.append("update ").append(tableName);
        sqlBuilder.append(" set  fpkgstatus = ? where ", status);
        sqlBuilder.appendIn("fid", addPkgs.toArray());
        DB.execute(DBRoute.of(routeKey),sqlBuilder);
    }

    /**
     * Counts packages under the same parent, excluding the given id, whose bill status is not C;
     * returns 0 when the query result is null.
     */
    public static int queryUnAuditPackage(long parentId, long id) {
        QFilter qFilter = new QFilter("parent", "=", parentId);
        qFilter.and(new QFilter("id", "<>", id));
        qFilter.and(new QFilter("billstatus", "<>", "C"));
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(ENTITY_NAME, "id", qFilter.toArray());
        return dynamicObjects == null ? 0 : dynamicObjects.size();
    }



    /**
     * 查询工作包分录版本
     * @param entryAlias 分录别名
     * @param pkPkg 分录主键
     * @param routeKey 路由键，用于切换数据源
     * @return
     */
    public static Long queryWorkPackageEntryAddPkg(String entryAlias, Object pkPkg,String routeKey) {
        // An alias containing "exe" reads faddpkg, otherwise faddpkgid; these are the same column
        // names that updateAllPackageStatus matches on. The alias is used directly as the table
        // name.
        String addPkgColumn = "faddpkgid";
        if (entryAlias.contains("exe")) {
            addPkgColumn = "faddpkg";
        }
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select ").append(addPkgColumn).append(" from ").append(entryAlias);
        sqlBuilder.append(" where fentryid = ?", pkPkg);
        Long addPkgId = null;
        try(
                DataSet dataSet = DB.queryDataSet(WorkPackageServcieHelper.class.getName(),
                        DBRoute.of(routeKey), sqlBuilder)
                ) {
            // If several rows match, the last one read wins; when none match, null is returned.
            for (Row row : dataSet) {
                addPkgId = row.getLong(0);
            }
        }

        return addPkgId;
    }

    /**
     * 设置快照显示参数
     * @param pkId 主键
     * @return 快照显示参数
     */
    public static BillShowParameter creeateWorkPkgShowFormParameter(Object pkId,String pageId) {
        BillShowParameter formShowParameter = new BillShowParameter();
        formShowParameter.setFormId(WorkPackageServcieHelper.ENTITY_INH_NAME);
        // Appending the primary key to pageId gives each snapshot its own page, for example pageId
        // "abc" and pkId 100 give "abc100", so opening a different snapshot opens a separate tab.
        formShowParameter.setPageId(pageId + pkId);
        formShowParameter.setStatus(OperationStatus.VIEW);
        formShowParameter.setPkId(pkId);
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        return formShowParameter;
    }

    /**
     * 更新主表数据状态
     * @param ids 主表主键
     */
    public static void updateAllPackageStatus(List<Object> ids, String status, String dbRouteKey) {
        // An empty list returns without running either update.
        if (CollectionUtils.isEmpty(ids)) {
            return;
        }
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("update t_pmpd_offer_workpkg set fbillstatus = ?", status);
        sqlBuilder.append(" where ");
        // The offer table is matched on faddpkgid and the execute table on faddpkg, so ids here
        // are accumulated-version ids, not entry ids.
        sqlBuilder.appendIn("faddpkgid", ids);
        DBRoute dbRoute = DBRoute.of(dbRouteKey);
        DB.execute(dbRoute, sqlBuilder);

        // The second update runs as a separate statement on the same route; the shown code opens
        // no transaction around the pair.
        SqlBuilder sql = new SqlBuilder();
        sql.append("update t_pmpd_exe_workpkg set fbillstatus = ?", status);
        sql.append(" where ");
        sql.appendIn("faddpkg", ids);
        DB.execute(dbRoute, sql);

    }
}
