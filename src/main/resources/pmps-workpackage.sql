create table if not exists t_pmpd_customer_workpkg (fid bigint primary key, fparentid bigint, fbillstatus varchar(1));
create table if not exists t_pmpd_offer_workpkg (fentryid bigint primary key, fid bigint, faddpkgid bigint,
    fbillstatus varchar(1), fpkgstatus varchar(1));
create table if not exists t_pmpd_exe_workpkg (fentryid bigint primary key, fid bigint, faddpkg bigint,
    fbillstatus varchar(1), fpkgstatus varchar(1));
