/*
 * Publishes one JSON event message over JMS about a 3DSpace object. sendEventMessage picks a topic
 * name from the purpose and fills in the region. generateMessageString then builds the envelope
 * from the context's tenant, user, security context and 3DSpace service URL. Finally
 * sendEventMessage opens a connection and session from the JNDI connection factory, sends one
 * persistent text message and closes both. Only the two purpose constants defined here are
 * accepted, and the purpose also decides which extra eventInformation block the payload carries.
 * Failures are logged and rethrown to the caller.
 */
package com.lanvebex.xcadimport.util;

import com.lanvebex.xcad.restinfra.ENOXCADRestServiceManager;
import com.matrixone.apps.domain.util.PersonUtil;
import com.matrixone.apps.framework.ui.UIUtil;

import jakarta.jms.Connection;
import jakarta.jms.ConnectionFactory;
import jakarta.jms.DeliveryMode;
import jakarta.jms.Destination;
import jakarta.jms.MessageProducer;
import jakarta.jms.Session;
import jakarta.jms.TextMessage;
import jakarta.json.Json;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import javax.naming.InitialContext;

import matrix.db.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ENOXIEventMessageUtil {

	private static final Logger _log = LoggerFactory.getLogger("PowerByUX_Logger");

	/**
	 * Serves both as the serviceName in the payload and as the key passed to getServiceUrl to find
	 * the source URL.
	 */
	private static final String _3DSpace = "3DSpace";

	private static final String _specVersion = "1.0.0";
	private static final String _eventClass = "eventClass";
	private static final String _eventType = "eventType";
	private static final String _eventTime = "eventTime";
	private static final String _user = "user";
	private static final String _accessAuthorization = "authorization";
	private static final String _subject = "subject";
	private static final String _serviceId = "serviceId";
	private static final String _serviceName = "serviceName";
	private static final String _geoId = "geoId";
	private static final String _tenantId = "tenantId";
	private static final String _indexSource = "indexSource";

	private static final String _specversion = "specversion";
	private static final String _source = "source";
	private static final String _type = "type";
	private static final String _id = "id";
	private static final String _time = "time";
	private static final String _timestamp = "timestamp";
	private static final String _metadata = "metadata";
	private static final String _contenttype = "contenttype";
	private static final String _appjson = "application/json";
	private static final String _data = "data";

	private static final String _identifier = "identifier";
	private static final String _relativePath = "relativePath";
	private static final String _region = "region";
	private static final String _predicate = "predicate";

	private static final String _object = "object";
	private static final String _attype = "@type";
	private static final String _Value = "Value";
	private static final String _action = "action";
	private static final String _fileId = "fileId";
	private static final String _cadOrigin = "cadOrigin";
	private static final String _sourceFormat = "sourceFormat";

	private static final String _eventInformation = "eventInformation";
	private static final String _eventMetadata = "eventMetadata";
	private static final String _cadfilesavejobId = "cadfilesavejobId";

	private static final String _ImportInformation = "ImportInformation";

	/**
	 * Public so that callers can pass them as eventType and purpose. sendEventMessage rejects any
	 * purpose other than the two purpose values here.
	 */
	public static final String _eventTypeCreated = "created";
	public static final String _eventTypeUpdated = "updated";
	public static final String _DOGenerationPurpose = "DOGeneration";
	public static final String _jobReportCreatedPurpose = "JobReportCreated";

	/**
	 * Read once, when the class loads. With the system property unset it is "euw1", which replaces
	 * the MyRegion placeholder in the topic templates.
	 */
	private static final String _geo = System.getProperty("messaging.region", "euw1");
	/**
	 * Read once, when the class loads, with no default value. It becomes serviceId in the message
	 * metadata.
	 */
	private static final String _podId = System.getProperty("messaging.pod.id");

	private static final String _destinationTemplateForXDPJobReport = "VirtualTopic.3dsinternal.EventPublishing.3DSpace.eventapp.MyRegion.stageEvent";
	private static final String _destinationTemplateForDO = "VirtualTopic.3dsinternal.MyRegion.Exchange.3DSpace";

	private static final String _destinationTypeQueue = "queue";
	private static final String _destinationTypeTopic = "topic";

	public static void sendEventMessage(Context context, String objectIdentifier, String eventClass, String eventType,
			String purpose, Map inMap) throws Exception {

		_log.debug("ENOXIEventMessageUtil:sendEventMessage started");

		String destinationName = "";
		String destinationType = "";

		String messageStr = "";

		String tenantName = context.getTenant();

		try {

			// setup topic or queue name with region and tenant
			if (purpose.equals(_jobReportCreatedPurpose)) {
				destinationType = _destinationTypeTopic;
				destinationName = _destinationTemplateForXDPJobReport;
			} else if (purpose.equals(_DOGenerationPurpose)) {
				destinationType = _destinationTypeTopic;
				destinationName = _destinationTemplateForDO;
			} else {
				// Caught by the outer catch below, so the exception is logged and then rethrown to
				// the caller unchanged.
				throw new Exception("Invalid message destination");
			}

			if (!UIUtil.isNullOrEmpty(tenantName)) {
				destinationName = destinationName.replace("*", tenantName);
			}

			// Example: with messaging.region unset,
			// "VirtualTopic.3dsinternal.MyRegion.Exchange.3DSpace" becomes
			// "VirtualTopic.3dsinternal.euw1.Exchange.3DSpace".
			if (!UIUtil.isNullOrEmpty(_geo)) {
				destinationName = destinationName.replace("MyRegion", _geo);
			}

			// The payload is built before any JMS resource is opened, so a failure while building
			// it opens no connection.
			messageStr = generateMessageString(context, objectIdentifier, eventClass, eventType, purpose, inMap);

			_log.debug("Now create the connection-factory..");

			ConnectionFactory connectionFactoryobj = null;

			// The factory is looked up through JNDI on every call and is not cached.
			try {
				connectionFactoryobj = (ConnectionFactory) new InitialContext()
						.lookup("java:comp/env/MOMConnectionFactory");

			} catch (Exception e) {
				e.printStackTrace();
				_log.error("Exception in getting connnectionfactory while using MOM");
				// Rethrown into the outer catch, which logs the failure a second time before
				// propagating it.
				throw e;
			}

			_log.debug("Now create the connection..");

			// Auto close connection using try-with-resources
			try (Connection connection = connectionFactoryobj.createConnection()) {

				connection.start();

				_log.debug("ENOXIEventMessageUtil:sendEventMessage  : connection : {} and {}", connection,
						connection.getClientID());

				// Auto close session using try-with-resources
				try (Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE)) {

					Destination destination = null;

					// A queue is used only when destinationType equals "queue"; any other value
					// gets a topic.
					if (destinationType.equals(_destinationTypeQueue)) {
						destination = session.createQueue(destinationName);
					} else {
						destination = session.createTopic(destinationName);
					}

					_log.debug("-Producing messages to.. : " + destinationType + "://" + destinationName);

					// The producer is not closed on its own; under JMS, closing the session closes
					// the producers it created.
					MessageProducer producer = session.createProducer(destination);

					_log.debug("Producer created!");

					// Persistent delivery asks the provider to keep the message across a broker
					// restart.
					producer.setDeliveryMode(DeliveryMode.PERSISTENT);

					TextMessage message = session.createTextMessage(messageStr);

					// The tenant travels as a message property named "tenantId" as well as inside
					// the JSON body.
					message.setStringProperty(_tenantId, tenantName);

					producer.send(message);

					_log.debug("ENOXIEventMessageUtil:sendEventMessage : Message Sent Successfully!");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			_log.error("ENOXIEventMessageUtil:sendEventMessage failed with exception: " + e.toString());
			throw e;
		}

		// Reached only when the message was sent, because every failure is rethrown above.
		_log.debug("ENOXIEventMessageUtil:sendEventMessage completed");
	}

	/**
	 * Builds the envelope (specversion, source, type, id, time, timestamp, metadata, contenttype,
	 * data). The time and timestamp fields come from the same instant, once formatted and once
	 * as epoch milliseconds.
	 */
	private static String generateMessageString(Context context, String objectIdentifier, String eventClass,
			String eventType, String purpose, Map parametersMap) throws Exception {

		_log.debug("ENOXIEventMessageUtil:generateMessageString started");

		// A new formatter is made on each call. The pattern gives milliseconds and a numeric zone
		// offset without a colon, such as +0100, in the JVM's default time zone.
		SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		long timeMillis = System.currentTimeMillis();
		Date date = new Date(timeMillis);
		String fmtDate = isoFormat.format(date);

		// A random UUID gives each message its own id.
		String triggerId = UUID.randomUUID().toString();

		String geoId = _geo;
		String serviceId = _podId;
		String tenantId = context.getTenant();
		String indexSource = "";
		String indexRegion = "";

		String user = context.getUser();
		String tenantUrl = "";

		// The active security context is sent as the authorization field of the data block.
		String security = PersonUtil.getActiveSecurityContext(context);

		// The same tenant URL fills both the envelope source and the subject source.
		tenantUrl = ENOXCADRestServiceManager.getServiceUrl(context, _3DSpace);

		JsonBuilderFactory factory = Json.createBuilderFactory(null);

		// ---------------------- Metadata Builder ---------------------------------
		JsonObjectBuilder metadataBuilder = factory.createObjectBuilder();

		metadataBuilder.add(_serviceId, serviceId);
		metadataBuilder.add(_geoId, geoId);
		metadataBuilder.add(_tenantId, tenantId);
		metadataBuilder.add(_indexSource, indexSource);

		// ---------------------- Subject Builder -------------------------------
		JsonObjectBuilder subjectBuilder = factory.createObjectBuilder();

		subjectBuilder.add(_source, tenantUrl);
		subjectBuilder.add(_type, eventClass);
		subjectBuilder.add(_identifier, objectIdentifier);
		subjectBuilder.add(_relativePath, indexRegion);

		// ---------------------- eventInfoDataBuilder -------------------------------
		JsonObjectBuilder eventInfoDataBuilder = factory.createObjectBuilder();

		eventInfoDataBuilder.add(_serviceName, _3DSpace);
		eventInfoDataBuilder.add(_eventClass, eventClass);
		eventInfoDataBuilder.add(_eventType, eventType);
		// eventTime is epoch milliseconds, the same value as the envelope timestamp.
		eventInfoDataBuilder.add(_eventTime, timeMillis);
		eventInfoDataBuilder.add(_user, user);
		eventInfoDataBuilder.add(_accessAuthorization, security);
		eventInfoDataBuilder.add(_subject, subjectBuilder.build());

		// This branch reads parametersMap with no null check, so a DOGeneration call needs a
		// non-null map that holds cadmaster as a String.
		if (purpose != null && purpose.equals(_DOGenerationPurpose)) {
			_log.debug("ENOXIEventMessageUtil:generateMessageString : Create payload for DOGenerationPurpose");

			// ---------------------- eventInformationBuilder -------------------------------
			JsonObjectBuilder eventInformationBuilder = factory.createObjectBuilder();

			JsonObjectBuilder importInformationBuilder = factory.createObjectBuilder();

			importInformationBuilder.add(_action, "Import");

			String cadMaster = (String) parametersMap.get(ENOXIConstants.STR_CADMASTER);

			importInformationBuilder.add(_cadOrigin, cadMaster);

			String sourceFormat = "";
			// Example: cadMaster "AutoCAD" with eventClass "drawing" gives sourceFormat "dwg". Any
			// other pair, such as "AUTOCAD" with "Part", gives an empty sourceFormat.
			if (ENOXIConstants.STR_AUTOCAD.equalsIgnoreCase(cadMaster) && "Drawing".equalsIgnoreCase(eventClass)) {
				sourceFormat = "dwg";
			}
			importInformationBuilder.add(_sourceFormat, sourceFormat);

			eventInformationBuilder.add(_ImportInformation, importInformationBuilder.build());

			eventInfoDataBuilder.add(_eventInformation, eventInformationBuilder.build());

		}

		// The job-report block is added only when the map is non-null and holds the key. Without
		// it, the data block has no eventInformation. The two purposes exclude each other, so at
		// most one branch writes eventInformation.
		if (purpose != null && purpose.equals(_jobReportCreatedPurpose)
				&& parametersMap != null && parametersMap.containsKey(ENOXIConstants.KEY_CADFILESAVEJOBID)) {
			// ---------------------- eventMetadataBuilder -------------------------------
			String cadFileSaveJobId = (String) parametersMap.get(ENOXIConstants.KEY_CADFILESAVEJOBID);
			JsonObjectBuilder eventMetadataBuilder = factory.createObjectBuilder();
			eventMetadataBuilder.add(_cadfilesavejobId, cadFileSaveJobId);
			JsonObjectBuilder eventInformationBuilder = factory.createObjectBuilder();
			eventInformationBuilder.add(_eventMetadata, eventMetadataBuilder.build());
			eventInfoDataBuilder.add(_eventInformation, eventInformationBuilder.build());
		}
		// ---------------------- jsonMsgBuilder -------------------------------
		JsonObjectBuilder jsonMsgBuilder = factory.createObjectBuilder();

		jsonMsgBuilder.add(_specversion, _specVersion);
		jsonMsgBuilder.add(_source, tenantUrl);
		jsonMsgBuilder.add(_type, eventType);
		jsonMsgBuilder.add(_id, triggerId);
		jsonMsgBuilder.add(_time, fmtDate);
		jsonMsgBuilder.add(_timestamp, timeMillis);
		jsonMsgBuilder.add(_metadata, metadataBuilder.build());
		jsonMsgBuilder.add(_contenttype, _appjson);
		jsonMsgBuilder.add(_data, eventInfoDataBuilder.build());

		JsonObject jsonMsgObj = jsonMsgBuilder.build();
		_log.debug(" generateMessageString jsnMsgObj : " + jsonMsgObj);

		_log.debug("ENOXIEventMessageUtil:generateMessageString completed");

		// toString yields the compact JSON text that becomes the body of the TextMessage.
		return jsonMsgObj.toString();
	}
}
