/*
 * Loads an administrative division code table from an XML file once and serves lookups by code.
 * The first getInstance call builds the singleton, whose constructor parses each Item element into
 * a CatalogSingleBean. Each bean gets fixed event, status, camera and device type values and is
 * stored under its code attribute. Afterwards getCivilCode only reads the map and returns null for
 * unknown codes. A missing file leaves the map empty.
 */
package com.huawei.pcg.sys.conf;

import com.huawei.nss.Conf;
import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.service.catalog.bean.CatalogSingleBean;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 读取行政区划码表
 */
public final class CivilcodeConf {
	
	private static final MyLogger LOGGER = MyLogger.getLogger();
	/**
	 * 模板路径
	 */
	private static final String FILE_PATH = "db33-civilcode.xml";
	/**
	 * Created lazily under the class lock in getInstance, so the file is parsed at most once.
	 */
	private static CivilcodeConf instance = null;
	
	private Map<String, CatalogSingleBean> civilCodeMapper = new HashMap<String, CatalogSingleBean>();
	private CivilcodeConf() {
		loadCivilcodeFile();
	}

	public static synchronized CivilcodeConf getInstance() {
		if (null == instance) {
			instance = new CivilcodeConf();
		}
		return instance;
	}
	
	private void loadCivilcodeFile() {
		SAXReader reader = new SAXReader();
		Document document;
		// 文档元素对象中获取根元素
		Element root;
		File file = null;
		try {
			// 禁止加载外部实体和外部DTD
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			String fullPath = Conf.getFilePath(FILE_PATH);
			file = new File(fullPath);
			if (file.exists()) {
				document = reader.read(file);
				root = document.getRootElement();
				Iterator<?> iterator = root.elementIterator("Item");
				CatalogSingleBean civilCodeBean = null;
				while (iterator.hasNext()) {
					Element item = (Element) iterator.next();

					// dom4j returns null for an absent attribute, so an Item missing code, name or
					// parent throws here. The catch then ends loading, and the items already
					// stored are kept.
					String code = item.attribute("code").getValue();
					String name = item.attribute("name").getValue();
					String parent = item.attribute("parent").getValue();
					civilCodeBean = new CatalogSingleBean();
					civilCodeBean.setCatalogDevId(code);
					civilCodeBean.setName(name);
					civilCodeBean.setParentIdc(parent);
					civilCodeBean.setEvent("ADD");
					civilCodeBean.setStatus("1");
					
					civilCodeBean.setCamType("2");
					civilCodeBean.setDevType("99");
					// A repeated code replaces the earlier bean.
					civilCodeMapper.put(code, civilCodeBean);
				}
			}
		}catch (Exception e) {
			LOGGER.error("loadCivilcodeFile", "3",
					"read civilcode.xml failed." , e);
		}
	}
	
	public CatalogSingleBean getCivilCode(String key) {
		return civilCodeMapper.get(key);
	}
}
