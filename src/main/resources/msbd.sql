-- Schema of the msbd app: entity x is table t_x, field y column fy, id column fid.
CREATE TABLE IF NOT EXISTS t_msbd_apiproxycfg (
  fid BIGINT PRIMARY KEY,
  fnumber VARCHAR(100),
  fname VARCHAR(200),
  fscenesplugin VARCHAR(255),
  fjoblimit BIGINT,
  fasync BOOLEAN,
  fbizscenes VARCHAR(20),
  fbillstatus VARCHAR(1),
  fenable VARCHAR(1),
  fstatus VARCHAR(1),
  fispreset BOOLEAN,
  fcreator BIGINT,
  fcreatetime TIMESTAMP,
  fmodifier BIGINT,
  fmodifytime TIMESTAMP
);
CREATE TABLE IF NOT EXISTS t_msbd_apimaintask (
  fid BIGINT PRIMARY KEY,
  fapiproxy BIGINT REFERENCES t_msbd_apiproxycfg (fid),
  funiquekey VARCHAR(200),
  ftraceid VARCHAR(100),
  freqparam VARCHAR(200),
  freqparam_tag VARCHAR,
  fstatus VARCHAR(10),
  fuser BIGINT,
  fstartdate TIMESTAMP,
  fresponseparam VARCHAR
);
CREATE TABLE IF NOT EXISTS t_msbd_apisubtask (
  fid BIGINT PRIMARY KEY,
  fptask BIGINT REFERENCES t_msbd_apimaintask (fid),
  fapiproxy BIGINT REFERENCES t_msbd_apiproxycfg (fid),
  fbatchid VARCHAR(100),
  fparam_tag VARCHAR,
  fstatus VARCHAR(10)
);
