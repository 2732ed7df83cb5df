-- Stand-in for the platform's own tables: the id sequence, im_invdbparam, and the two bills of the push-down
-- scene (purchase order pm_purorderbill, purchase receipt im_purinbill), each with its entry billentry.
CREATE SEQUENCE IF NOT EXISTS kd_id START WITH 100000;
CREATE TABLE IF NOT EXISTS t_im_invdbparam (fid BIGINT PRIMARY KEY, fkey VARCHAR(100), fvalue VARCHAR(200));
CREATE TABLE IF NOT EXISTS t_pm_purorderbill (fid BIGINT PRIMARY KEY, fbillno VARCHAR(50), fbillstatus VARCHAR(1),
  fsupplier VARCHAR(100));
CREATE TABLE IF NOT EXISTS t_pm_purorderbillentry (fentryid BIGINT PRIMARY KEY, fid BIGINT, fmaterial VARCHAR(100),
  fqty DECIMAL(18, 4), fprice DECIMAL(18, 4));
CREATE TABLE IF NOT EXISTS t_im_purinbill (fid BIGINT PRIMARY KEY, fbillno VARCHAR(50), fbillstatus VARCHAR(1),
  fsupplier VARCHAR(100), fremark VARCHAR(200));
CREATE TABLE IF NOT EXISTS t_im_purinbillentry (fentryid BIGINT PRIMARY KEY, fid BIGINT, fmaterial VARCHAR(100),
  fqty DECIMAL(18, 4), fprice DECIMAL(18, 4), fwarehouse VARCHAR(100), fsrcbillid BIGINT, fsrcbillentryid BIGINT);
